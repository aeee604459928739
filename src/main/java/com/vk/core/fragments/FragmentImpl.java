package com.vk.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's fragment base: joins the short names the app's fragments call and override to the support
 * Fragment's own lifecycle, once each.
 */
public class FragmentImpl extends Fragment {
    /** onAttach(Activity) */
    public void a(Activity activity) {
    }

    /** onResume() */
    public void F() {
    }

    /** onDestroy() */
    public void H() {
    }

    /** onActivityResult() */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** onCreateOptionsMenu() */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** onOptionsItemSelected() */
    public boolean a_(MenuItem item) {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        F();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        H();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a_(item);
    }

    /** onCreate() */
    public void b(Bundle savedInstanceState) {
    }

    /** onViewCreated() */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onDestroyView() */
    public void A_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        A_();
    }

    /** The host's context: the app's fragments ask for it only while attached. */
    @android.support.annotation.NonNull
    @Override
    public Context getContext() {
        return super.getContext();
    }

    /** onPause() */
    public void G() {
    }

    @Override
    public void onPause() {
        super.onPause();
        G();
    }

    /** onCreateView() */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onStart() */
    public void C_() {
    }

    /** onStop() */
    public void D_() {
    }

    /** onSaveInstanceState() */
    public void e(Bundle outState) {
    }

    /** onViewStateRestored() */
    public void k(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        C_();
    }

    @Override
    public void onStop() {
        super.onStop();
        D_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        k(savedInstanceState);
    }

    /** Closes the screen with its host. */
    public void finish() {
        if (getActivity() != null) getActivity().finish();
    }

    /** The back button, which the host offers the shown fragment first: true when taken. */
    public boolean o_() {
        return false;
    }
}

/*
 * Looks up one dialog through the IM engine on the IM scheduler, then on the main thread builds a
 * pinned-shortcut request whose intent opens that dialog's chat. addToHomeScreen keeps its
 * subscription in work so cancel() can dispose it. Each finished request ends in onDone or
 * onError, and onError also gets any failure of the lookup itself.
 */
package com.dalsaza.lite.fragments.messages.dialogs;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;

import com.vk.core.util.RxUtil;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs;
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd;
import com.vk.im.engine.concurrent.ImExecutors;
import com.vk.im.ui.fragments.ChatFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Puts a dialog on the home screen: a shortcut under its title (as the engine keeps it) that opens its chat. */
public class WidgetDelegate {
    private final Context context;
    private final ImEngine engine;
    /**
     * Holds the latest addToHomeScreen subscription, the one cancel() disposes.
     */
    private Disposable work;

    public WidgetDelegate(Context context, ImEngine engine) {
        this.context = context;
        this.engine = engine;
    }

    public void addToHomeScreen(int dialogId, Function0<Unit> onDone, Function1<Throwable, Unit> onError) {
        // The engine call blocks, so it is wrapped in a Single and subscribed on the IM scheduler;
        // getValue(dialogId) takes this dialog out of the command's result.
        work = RxUtil.INSTANCE.toSingle(() -> engine.submitWithCancelReturn(this, new DialogsGetByIdCmd(new DialogsGetByIdArgs(dialogId)))
                .getValue(dialogId)).subscribeOn(ImExecutors.INSTANCE.getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(d -> {
            Intent chat = new ChatFragment.Builder().setDialogId(dialogId).setEntryPoint("widget").getIntent(context).setAction(Intent.ACTION_VIEW);
            // The shortcut id is "dialog" plus the dialog id, so dialog 42 gets "dialog42" and
            // asking again for the same dialog reuses that id.
            ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "dialog" + dialogId).setShortLabel(d.getTitle()).setIntent(chat).build();
            // requestPinShortcut returns false when the launcher cannot pin shortcuts, and that
            // case is reported through onError instead of onDone.
            if (ShortcutManagerCompat.requestPinShortcut(context, info, null)) onDone.invoke();
            else onError.invoke(new UnsupportedOperationException("The home screen takes no shortcuts"));
        }, onError::invoke);
    }

    /** Drops the work in progress. */
    public void cancel() {
        // Null until addToHomeScreen has run once.
        if (work != null) work.dispose();
    }
}

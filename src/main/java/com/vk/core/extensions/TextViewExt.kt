package com.vk.core.extensions

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

/** Runs the action on a tap. */
fun View.applyAction(action: (View) -> Unit) = setOnClickListener { action(it) }

/**
 * Removes all four relative compound drawables at once.
 */
fun TextView.clearCompoundDrawables() = setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

/**
 * Keeps the start, top and bottom drawables and replaces only the end one; a null removes it.
 */
fun TextView.setDrawableEnd(drawable: Drawable?) = compoundDrawablesRelative.let { setCompoundDrawablesRelativeWithIntrinsicBounds(it[0], it[1], drawable, it[3]) }

/**
 * Resolves the colour resource through the view's context first.
 */
fun TextView.setTextColorRes(colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

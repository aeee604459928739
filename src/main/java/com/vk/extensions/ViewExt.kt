@file:JvmName("ViewExt")

package com.vk.extensions

import android.view.View

fun View.setClickListener(listener: View.OnClickListener) = setOnClickListener(listener)

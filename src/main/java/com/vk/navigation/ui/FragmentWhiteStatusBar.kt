package com.vk.navigation.ui

/** A screen drawn under a white status bar. */
interface FragmentWhiteStatusBar

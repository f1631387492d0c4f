/*
 * Reads the screen's width and height in pixels from the given context's display metrics.
 */
package com.dalnotro.voicetext.utils

import android.content.Context

/**
 * The screen's size in px.
 */
object ScreenMetrics {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}

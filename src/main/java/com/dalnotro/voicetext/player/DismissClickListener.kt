/*
 * Turns a no-argument lambda into a click listener and ignores the clicked view.
 */
package com.dalnotro.voicetext.player

import android.view.View

internal class DismissClickListener(private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) = action()
}

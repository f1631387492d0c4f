/*
 * Reads the clipboard from a short-lived activity once it gains focus. It stores the text in
 * AppTools, sends it out in a local broadcast and then closes.
 */
package com.dalnotro.voicetext.androdQsupport

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import lib.common.base.utils.AppTools
import lib.common.base.utils.ClipKtx

class GetClipTextActivity : Activity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // The clipboard can only be read once the window has focus.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val clipText = ClipKtx.getText(this)
            AppTools.setClipString(clipText)
            // A local broadcast reaches only receivers in this app's process that are registered
            // for this action.
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.dalnotro.voicetext.receive_clipboard").apply {
                putExtra("CLIP_TEXT", clipText)
            })
            // Closes as soon as the text is sent, so the activity never stays on screen.
            finish()
        }
    }

}

package com.dalnotro.voicetext

import android.content.Intent
import android.widget.TextView
import com.dalnotro.voicetext.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start (see README): Android launches MainActivity, with -Dtext as the selected text when it
 * is given, and runs what the app starts for a while; it prints what the app shows and speaks.
 * It asserts nothing and is no test.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun launch() {
        AndroidHost.installProviders()
        AndroidHost.grantOverlay()
        val text = System.getProperty("text")
        val intent = Intent(AndroidHost.app, MainActivity::class.java)
        if (!text.isNullOrEmpty()) {
            intent.setAction(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, text)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val spokenAll = { text.isNullOrEmpty() || AndroidHost.spoken().joinToString("").length >= text.trim().length }
        AndroidHost.runUntil(20, spokenAll)
        AndroidHost.runUntil(1)
        println("Main button: " + activity.findViewById<TextView>(R.id.btnAction).text)
        println("Play list: " + activity.findViewById<TextView>(R.id.playListLabel).text)
        println("Notification: " + AndroidHost.notificationTitle())
        println("Spoken: " + AndroidHost.spoken().joinToString(" | "))
        AndroidHost.endProcess()
    }
}

/*
 * Lets each Robolectric test subclass start the app as Android would: content providers are
 * installed before each test, and the process state is reset after it. Helpers launch
 * MainActivity, start the floating service through the main button, and send text as a
 * selected-text intent. They also reach the service's window views and the spoken log through
 * AndroidHost. Calls that need the service, such as service() and floatingView(), require it to be
 * started first, usually with startService().
 */
package com.dalnotro.voicetext

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.dalnotro.voicetext.main.MainActivity
import com.dalnotro.voicetext.player.SpeakFloatingService
import com.dalnotro.voicetext.widget.DragView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/** What the tests share: the app started as Android would, and what it shows and speaks. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: Context get() = AndroidHost.app

    @Before
    fun startApp() = AndroidHost.installProviders()

    @After
    fun endProcess() = AndroidHost.endProcess()

    fun launchMain(intent: Intent = Intent(app, MainActivity::class.java)): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /**
     * Throws if no service is running, so call it only after startService() or after a runUntil
     * that waited for AndroidHost.service.
     */
    fun service(): SpeakFloatingService = AndroidHost.service!!.get()

    fun windowViews(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(service().getSystemService(Context.WINDOW_SERVICE)).views

    /**
     * single() fails if the service's window holds no DragView, or more than one.
     */
    fun floatingView(): DragView = windowViews().filterIsInstance<DragView>().single()

    fun setClip(text: String) = app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", text))

    /** Starts the service as the main button does, with the overlay permission granted. */
    fun startService(): ActivityController<MainActivity> {
        AndroidHost.grantOverlay()
        return launchMain().also {
            it.get().findViewById<View>(R.id.btnAction).performClick()
            // The click only records a start; runUntil carries it out and returns once the
            // controller exists, or after 10 seconds.
            AndroidHost.runUntil { AndroidHost.service != null }
        }
    }

    /**
     * The message lists every spoken phrase, so a failed wait shows what was heard instead.
     */
    fun awaitSpoken(vararg parts: String) = assertTrue(
        "spoken: " + AndroidHost.spoken(),
        AndroidHost.runUntil { AndroidHost.spoken().containsAll(parts.toList()) })

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A text of chunks of about 2000 characters, each beginning with one of the given words. */
    fun chunked(vararg words: String) = words.joinToString("") { "$it. " + "Word. ".repeat(330) + "\n" }

    /** Sends the text as text selected in another app. */
    fun sendText(text: String) {
        launchMain(Intent(app, MainActivity::class.java).setAction(Intent.ACTION_PROCESS_TEXT)
            .putExtra(Intent.EXTRA_PROCESS_TEXT, text))
        // Runs the start that the activity requested right away, without idling the looper.
        AndroidHost.runServices()
    }

    fun speak(text: String) {
        sendText(text)
        // Waits until the text is one of the service's parts, not until it has been spoken.
        AndroidHost.runUntil { AndroidHost.service?.get()?.getTextParts()?.contains(text) == true }
    }
}

/*
 * Drives the running SpeakFloatingService through its floating button, the clipboard, the copy
 * dialog, notification buttons and headset keys. It reads the outcome from the play button's
 * status, the spoken log and currentRange. Touches are dispatched as MotionEvents to the DragView
 * so they pass through its touch handling. Headset keys go straight to the media session callback,
 * read by reflection. Each test starts the service first, and several turn off
 * PREF_ENABLE_COPY_DIALOG so a copied clip is spoken without the dialog.
 */
package com.dalnotro.voicetext.player

import android.app.NotificationManager
import android.content.Intent
import android.os.SystemClock
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.dalnotro.animateplaybutton.AnimatePlayButton
import com.dalnotro.voicetext.AndroidHost
import com.dalnotro.voicetext.AppTest
import com.dalnotro.voicetext.R
import com.dalnotro.voicetext.androdQsupport.GetClipTextActivity
import lib.common.base.utils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ServiceTest : AppTest() {

    /**
     * The play button sits inside the floating view, so it is looked up again on each call.
     */
    private fun playButton() = floatingView().findViewById<AnimatePlayButton>(R.id.play)

    private fun touch(action: Int, x: Float, y: Float) {
        // Down time and event time are equal and metaState is 0, so only the action and position
        // vary.
        val time = SystemClock.uptimeMillis()
        floatingView().dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    private fun tapFloating() {
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        // A 1-pixel move between down and up counts as a tap, not a drag, and reaches the play
        // button through performClick.
        touch(MotionEvent.ACTION_UP, 101f, 101f)
    }

    private fun status() = playButton().currentStatus

    @Test
    fun theFloatingButtonDragsAndSnapsToTheNearerEdge() {
        startService()
        val params = floatingView().layoutParams as WindowManager.LayoutParams
        // The start position is x 20 and y 150; the finger moves 200 left and 50 up, and the
        // expected params rise by those amounts to 220 and 200.
        touch(MotionEvent.ACTION_DOWN, 300f, 300f)
        touch(MotionEvent.ACTION_MOVE, 100f, 250f)
        assertEquals(20 + 200, params.x)
        assertEquals(150 + 50, params.y)
        touch(MotionEvent.ACTION_UP, 100f, 250f)
        AndroidHost.runUntil(1)
        val screenWidth = app.resources.displayMetrics.widthPixels
        // On release it snaps to the screen width minus its own width minus a 20-pixel margin, and
        // starts no playback.
        assertEquals(screenWidth - floatingView().width - 20, params.x)
        assertEquals(AnimatePlayButton.Status.STOPPED, status())
    }

    @Test
    fun aTapSpeaksTheClipboardAndThenPausesAndResumes() {
        // With the copy dialog off, a tap reads the clipboard straight away.
        PrefUtils.putBoolean(app, "PREF_ENABLE_COPY_DIALOG", false)
        setClip("Clip one. Clip two.")
        startService()
        tapFloating()
        awaitSpoken("Clip one.")
        assertEquals(AnimatePlayButton.Status.PLAYING, status())
        // A tap while playing pauses before Clip two. is reached, and a third tap resumes.
        tapFloating()
        AndroidHost.runUntil(1)
        assertEquals(AnimatePlayButton.Status.PAUSED, status())
        assertFalse(AndroidHost.spoken().contains("Clip two."))
        tapFloating()
        awaitSpoken("Clip two.")
    }

    @Test
    fun inTheBackgroundTheClipboardIsReadThroughAnActivity() {
        PrefUtils.putBoolean(app, "PREF_ENABLE_COPY_DIALOG", false)
        // pause().stop() puts the activity in the background, where a tap reads the clipboard by
        // launching GetClipTextActivity.
        startService().pause().stop()
        AndroidHost.runUntil(1)
        setClip("Read in the background.")
        tapFloating()
        val launched = shadowOf(service()).nextStartedActivity
        assertEquals(GetClipTextActivity::class.java.name, launched.component!!.className)
        // Giving that activity window focus lets it read the clip and hand it to the service.
        Robolectric.buildActivity(GetClipTextActivity::class.java, launched).setup().windowFocusChanged(true)
        awaitSpoken("Read in the background.")
    }

    @Test
    fun aLongCopyOpensTheDialogToPlayNowLaterOrClose() {
        // With the threshold at 5, the five-character clip Short opens no dialog, while the longer
        // clips do.
        PrefUtils.putInt(app, "PREF_WORDS_SHOW_COPY_DIALOG", 5)
        startService()
        // The dialog is told apart from other window views by its later_play button.
        val dialogs = { windowViews().filter { it.findViewById<View>(R.id.later_play) != null } }
        setClip("Short")
        AndroidHost.runUntil(1)
        assertTrue(dialogs().isEmpty())

        setClip("Played later.")
        assertTrue(AndroidHost.runUntil { dialogs().isNotEmpty() })
        assertEquals("Played later.", dialogs().single().findViewById<TextView>(R.id.content).text.toString())
        // Later adds the clip as a part without speaking it, and the notification's stop button
        // becomes visible.
        dialogs().single().findViewById<View>(R.id.later_play).performClick()
        assertTrue(dialogs().isEmpty())
        assertEquals(listOf("Played later."), service().getTextParts())
        assertTrue(AndroidHost.spoken().isEmpty())
        assertEquals(View.VISIBLE, notificationView().findViewById<View>(R.id.stop).visibility)

        setClip("Played now.")
        AndroidHost.runUntil { dialogs().isNotEmpty() }
        // Play now appends the clip after the one held for later and speaks it.
        dialogs().single().findViewById<View>(R.id.start_play).performClick()
        awaitSpoken("Played now.")
        assertEquals(listOf("Played later.", "Played now."), service().getTextParts())

        setClip("Closed.")
        AndroidHost.runUntil { dialogs().isNotEmpty() }
        // Close drops the clip and leaves the two parts as they were.
        dialogs().single().findViewById<View>(R.id.close).performClick()
        assertTrue(dialogs().isEmpty())
        assertEquals(2, service().getTextParts().size)
    }

    /**
     * Notification 234's big content view is inflated into a throwaway FrameLayout so that its
     * buttons can be found and clicked.
     */
    private fun notificationView(): View =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(234).bigContentView.apply(app, FrameLayout(app))

    private fun clickNotification(id: Int) {
        notificationView().findViewById<View>(id).performClick()
        // A click records a service start carrying the button's command, which runServices then
        // delivers.
        AndroidHost.runServices()
    }

    @Test
    fun notificationButtonsPauseStepStopAndClose() {
        PrefUtils.putBoolean(app, "PREF_ENABLE_COPY_DIALOG", false)
        startService()
        // chunked gives three chunks of about 2000 characters, so next and previous have somewhere
        // to go.
        speak(chunked("One", "Two", "Three"))
        awaitSpoken("One.")
        // On the first chunk, previous is disabled and next is enabled.
        assertFalse(notificationView().findViewById<View>(R.id.previous).isEnabled)
        assertTrue(notificationView().findViewById<View>(R.id.next).isEnabled)
        clickNotification(R.id.next)
        awaitSpoken("Two.")
        assertTrue(notificationView().findViewById<View>(R.id.previous).isEnabled)
        clickNotification(R.id.pause)
        AndroidHost.runUntil(1)
        assertEquals(AnimatePlayButton.Status.PAUSED, status())
        clickNotification(R.id.pause)
        AndroidHost.runUntil { status() == AnimatePlayButton.Status.PLAYING }

        clickNotification(R.id.previous)
        // currentRange.second follows the chunk index, moving between 0 and 1 with previous and
        // next.
        assertEquals(0, service().currentRange.second)
        clickNotification(R.id.next)
        assertEquals(1, service().currentRange.second)

        clickNotification(R.id.stop)
        // Stop returns to chunk 0 and nothing more is spoken over the next second; close then ends
        // the service.
        assertEquals(0, service().currentRange.second)
        val spoken = AndroidHost.spoken().size
        AndroidHost.runUntil(1)
        assertEquals(spoken, AndroidHost.spoken().size)
        clickNotification(R.id.close)
        assertEquals(null, AndroidHost.service)
    }

    private fun headset(vararg keyCodes: Int) {
        // The callback is private, so it is reached through headsetManager and its callback field
        // by reflection.
        val manager = SpeakFloatingService::class.java.getDeclaredField("headsetManager").apply { isAccessible = true }.get(service())
        val callback = HeadsetManager::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(manager) as MediaSessionCompat.Callback
        for (keyCode in keyCodes) {
            // Only ACTION_UP key events are sent, one per press.
            callback.onMediaButtonEvent(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_UP, keyCode)))
        }
    }

    /** The presses, then the 500 ms in which the headset manager counts them. */
    private fun press(vararg keyCodes: Int) {
        headset(*keyCodes)
        // 700 ms of real sleep outlasts that window, and idle() then runs the looper so that the
        // counted action takes effect.
        Thread.sleep(700)
        idle()
    }

    @Test
    fun headsetPressesPauseAndPlayOrStepAndNoiseWillPause() {
        startService()
        speak(chunked("Alpha", "Beta", "Gamma"))
        awaitSpoken("Alpha.")
        // One press toggles between pause and play, while three presses leave the status
        // unchanged.
        press(KeyEvent.KEYCODE_HEADSETHOOK)
        assertEquals(AnimatePlayButton.Status.PAUSED, status())
        press(KeyEvent.KEYCODE_HEADSETHOOK)
        assertEquals(AnimatePlayButton.Status.PLAYING, status())
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_HEADSETHOOK)
        assertEquals(AnimatePlayButton.Status.PLAYING, status())

        val before = service().currentRange.second
        // Two presses step to the next chunk; the previous and next keys act at once, with no
        // counting wait.
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_HEADSETHOOK)
        assertEquals(before + 1, service().currentRange.second)
        headset(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        assertEquals(before, service().currentRange.second)
        headset(KeyEvent.KEYCODE_MEDIA_NEXT)
        assertEquals(before + 1, service().currentRange.second)

        // The noisy-audio broadcast, sent when audio output is about to switch to the speaker,
        // pauses playback.
        service().sendBroadcast(Intent("android.media.AUDIO_BECOMING_NOISY"))
        idle()
        assertEquals(AnimatePlayButton.Status.PAUSED, status())
    }
}

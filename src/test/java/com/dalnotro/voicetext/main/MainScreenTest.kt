/*
 * Drives MainActivity through Robolectric and checks what the screen shows and what reaches the
 * service. It covers the start button and play list labels, the collapsible methods panel and its
 * saved preference, and the overlay permission request. It also covers selected-text and shortcut
 * intents, page taps, the menu and its one-time showcase, the rating dialog and banner, and
 * interstitial pacing. Preferences written within a test carry over to screens launched later in
 * that same test.
 */
package com.dalnotro.voicetext.main

import android.content.Intent
import android.provider.Settings
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalnotro.voicetext.AndroidHost
import com.dalnotro.voicetext.AppTest
import com.dalnotro.voicetext.R
import com.dalnotro.voicetext.setting.SettingsActivity
import lib.common.base.utils.PrefUtils
import me.toptas.fancyshowcase.FancyShowCaseView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainScreenTest : AppTest() {

    /**
     * Reads a TextView's current text as a String, so assertEquals can compare it with plain
     * literals.
     */
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun launchShowsStartAndAnEmptyListAndTheMethodsPanelFollowsItsToggle() {
        val activity = launchMain().get()
        assertEquals("Start", activity.text(R.id.btnAction))
        assertEquals("Play list 0/0", activity.text(R.id.playListLabel))
        val methods = activity.findViewById<View>(R.id.methodsLay)
        // A height above zero shows that the panel starts expanded when PREF_SHOW_METHODS was
        // never written.
        assertTrue(methods.height > 0)

        activity.findViewById<View>(R.id.speakMethods).performClick()
        // With no condition, runUntil(1) runs the looper and services for the full second before
        // the height is read.
        AndroidHost.runUntil(1)
        assertEquals(0, methods.height)
        // The default passed here is true, so a missing key would fail the assertion; only a
        // stored false passes.
        assertFalse(PrefUtils.getBoolean(app, "PREF_SHOW_METHODS", true))

        // A new screen keeps the panel collapsed, and the toggle opens it again.
        val again = launchMain().get()
        val methodsAgain = again.findViewById<View>(R.id.methodsLay)
        assertEquals(0, methodsAgain.height)
        again.findViewById<View>(R.id.speakMethods).performClick()
        AndroidHost.runUntil(1)
        assertTrue(methodsAgain.height > 0)
    }

    @Test
    fun mainButtonAsksForThePermissionThenStartsAndStopsTheService() {
        // Without the overlay grant, the button only shows a toast and asks for the settings
        // screen, starting no service.
        AndroidHost.grantOverlay(false)
        val activity = launchMain().get()
        activity.findViewById<View>(R.id.btnAction).performClick()
        assertEquals(app.getString(R.string.please_give_permission), ShadowToast.getTextOfLatestToast())
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)

        // The user allows it and comes back.
        AndroidHost.grantOverlay()
        // The result code passed is 0, so the start follows from the grant now being set, not from
        // the result code.
        shadowOf(activity).receiveResult(request.intent, 0, null)
        AndroidHost.runUntil { AndroidHost.service != null }
        // Cantonese, woman is the voice expected when none has been chosen.
        assertEquals(app.getString(R.string.service_notification_title, "Cantonese, woman"), AndroidHost.notificationTitle())
        assertNotNull(shadowOf(service()).lastForegroundNotification)
        assertEquals(View.VISIBLE, floatingView().visibility)
        AndroidHost.runUntil(1)
        // The button label follows the service state only after the looper has run, hence the
        // extra second.
        assertEquals("Stop", activity.text(R.id.btnAction))

        activity.findViewById<View>(R.id.btnAction).performClick()
        AndroidHost.runUntil(1)
        // The second click stops the service, and runUntil's runServices destroys the controller
        // and clears it.
        assertNull(AndroidHost.service)
        assertEquals("Start", activity.text(R.id.btnAction))
    }

    @Test
    fun aTappedStepIsSpokenAndItsSpokenRangePaintedInThePlayList() {
        val activity = startService().get()
        AndroidHost.runUntil(1)
        // Tapping a tutorial step speaks its text, which becomes the only part in the list.
        activity.findViewById<View>(R.id.step_1_2).performClick()
        awaitSpoken("Copy some text in any app.")
        AndroidHost.runUntil(1)
        assertEquals("Play list 1/1", activity.text(R.id.playListLabel))
        val page = activity.supportFragmentManager.fragments.filterIsInstance<SpeakContentFragment>().single()
        val shown = page.requireView().findViewById<TextView>(R.id.speakContent).text as Spanned
        assertEquals("Copy some text in any app.", shown.toString())
        // Exactly one colour span covering the whole text marks all of it as spoken.
        val span = shown.getSpans(0, shown.length, ForegroundColorSpan::class.java).single()
        assertEquals(0, shown.getSpanStart(span))
        assertEquals(shown.length, shown.getSpanEnd(span))
    }

    @Test
    fun selectedTextIsSpokenAndTheScreenCloses() {
        AndroidHost.grantOverlay()
        val activity = launchMain(Intent(app, MainActivity::class.java).setAction(Intent.ACTION_PROCESS_TEXT)
            .putExtra(Intent.EXTRA_PROCESS_TEXT, "Selected words. " + "Tick, ".repeat(30))).get()
        // With ACTION_PROCESS_TEXT the activity is already finishing after setup, yet the service
        // it started still speaks the text.
        assertTrue(activity.isFinishing)
        // Speech is split at the sentence end and at each comma, so every Tick, is its own phrase.
        awaitSpoken("Selected words.", "Tick,")

        // A text sent while another is read replaces it.
        sendText("New words. " + "Tock, ".repeat(30))
        AndroidHost.runUntil { AndroidHost.spoken().count { it == "Tock," } >= 3 }
        // Everything spoken from New words. onward must come from the new text, so no Tick, from
        // the replaced text may follow it.
        val afterNew = AndroidHost.spoken().dropWhile { it != "New words." }
        assertEquals(listOf("New words.", "Tock,", "Tock,", "Tock,"), afterNew)
    }

    @Test
    fun shortcutsReadTheClipboardOrJustStart() {
        AndroidHost.grantOverlay()
        setClip("From the clipboard.")
        // The shortcut is handled once the window gains focus; launchAndPlay reads the clipboard
        // and speaks it.
        launchMain(Intent(app, MainActivity::class.java).putExtra("shortcutType", "launchAndPlay"))
            .windowFocusChanged(true)
        awaitSpoken("From the clipboard.")
        // Stopping the service directly lets the next shortcut start a fresh one.
        AndroidHost.stopService()

        val activity = launchMain(Intent(app, MainActivity::class.java).putExtra("shortcutType", "launch"))
            .windowFocusChanged(true).get()
        AndroidHost.runUntil { AndroidHost.service != null }
        // The plain launch shortcut starts the service with an empty part list and removes the
        // extra from the activity's intent.
        assertTrue(service().getTextParts().isEmpty())
        assertNull(activity.intent.getStringExtra("shortcutType"))
    }

    @Test
    fun tappingAnotherPagePlaysThatPart() {
        val activity = startService().get()
        speak("First text.")
        speak("Second text.")
        AndroidHost.runUntil(1)
        // Pages are matched by their ARG_FRAGMENT_INDEX argument, not by their order in the
        // fragment manager.
        val first = activity.supportFragmentManager.fragments.filterIsInstance<SpeakContentFragment>()
            .first { it.requireArguments().getInt("ARG_FRAGMENT_INDEX") == 0 }
        assertEquals(listOf("First text.", "Second text."), AndroidHost.spoken())
        // Tapping the first page speaks its part again as a third phrase and sets
        // currentRange.first back to 0.
        first.requireView().findViewById<View>(R.id.speakContent).performClick()
        AndroidHost.runUntil { AndroidHost.spoken().size == 3 }
        assertEquals("First text.", AndroidHost.spoken().last())
        assertEquals(0, service().currentRange.first)
    }

    /**
     * FancyShowCaseView overlays are added as children of the window's decor view, so they are
     * found by scanning its children.
     */
    private fun showcases(activity: MainActivity): List<FancyShowCaseView> {
        val decor = activity.window.decorView as android.view.ViewGroup
        return (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<FancyShowCaseView>()
    }

    @Test
    fun menuOpensSettingsWithItsShowcaseOnceAndMoreAppsInTheMarket() {
        val activity = launchMain().get()
        AndroidHost.runUntil(1)
        // The first launch shows exactly one showcase, and choosing Settings detaches it from its
        // parent.
        val showcase = showcases(activity).single()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.settings))
        assertNull(showcase.parent)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_more_app))
        assertEquals("market", shadowOf(activity).nextStartedActivity.data!!.scheme)

        // A second launch shows none, so the showcase appears only once.
        val again = launchMain().get()
        AndroidHost.runUntil(1)
        assertTrue(showcases(again).isEmpty())
    }

    @Test
    fun bannerShowsUntilRatedAndTheRatingDialogWaitsADay() {
        // With no timestamp written by this test, the first launch opens no rating dialog.
        launchMain()
        assertNull(ShadowDialog.getLatestDialog())
        val day = 86400000L
        // A timestamp one day and one second old, 86,401,000 ms back, makes the next launch open
        // the dialog.
        PrefUtils.putLong(app, "COMMENT_LAST_TIME_STAMP", System.currentTimeMillis() - day - 1000)

        launchMain()
        val declined = ShadowDialog.getLatestDialog() as AlertDialog
        // Declining stores the current time, so a launch within a day shows no dialog again.
        declined.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(System.currentTimeMillis() - PrefUtils.getLong(app, "COMMENT_LAST_TIME_STAMP", 0) < day)
        // reset() clears the last dialog, so the null check sees only what the next launch opens.
        ShadowDialog.reset()
        launchMain()
        assertNull(ShadowDialog.getLatestDialog())

        PrefUtils.putLong(app, "COMMENT_LAST_TIME_STAMP", System.currentTimeMillis() - day - 1000)
        val activity = launchMain().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Accepting opens a market link; the banner stays visible on this screen but is gone from
        // the next launch.
        assertEquals("market", shadowOf(activity).nextStartedActivity.data!!.scheme)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adView).visibility)
        assertEquals(View.GONE, launchMain().get().findViewById<View>(R.id.adView).visibility)
    }

    @Test
    fun anInterstitialAtMostOnceInFiveMinutes() {
        // Starting the service writes ADS_LAST_TIME_STAMP, so it must be positive afterward.
        val activity = startService().get()
        val shown = PrefUtils.getLong(app, "ADS_LAST_TIME_STAMP", 0)
        assertTrue(shown > 0)
        // At 1 second old, a step tap leaves the stamp unchanged; at 300,001 ms, just over five
        // minutes, the tap stores a new one no earlier than before.
        PrefUtils.putLong(app, "ADS_LAST_TIME_STAMP", shown - 1000)
        activity.findViewById<View>(R.id.step_1_1).performClick()
        assertEquals(shown - 1000, PrefUtils.getLong(app, "ADS_LAST_TIME_STAMP", 0))
        PrefUtils.putLong(app, "ADS_LAST_TIME_STAMP", shown - 300001)
        activity.findViewById<View>(R.id.step_1_1).performClick()
        assertTrue(PrefUtils.getLong(app, "ADS_LAST_TIME_STAMP", 0) >= shown)
    }
}

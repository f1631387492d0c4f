/*
 * Checks that SettingsActivity saves each choice to preferences and that the running service
 * reacts. A new speed or voice ends the service, so the next start uses it, and the
 * floating-button box hides and shows the DragView. Auto-start makes the main screen start the
 * service, and the copy-dialog options and the version text are shown. Settings screens are built
 * with Robolectric alongside a service started through AppTest.
 */
package com.dalnotro.voicetext.setting

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import com.dalnotro.voicetext.AndroidHost
import com.dalnotro.voicetext.AppTest
import com.dalnotro.voicetext.R
import lib.common.base.utils.PrefUtils
import me.himanshusoni.quantityview.QuantityView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SettingsTest : AppTest() {

    /**
     * Each call builds a new SettingsActivity, so its views show what preferences hold at that
     * moment.
     */
    private fun openSettings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun speedAndVoiceAreSavedAndRestartTheServiceWithThem() {
        startService()
        val settings = openSettings()
        // The speed bar starts at 50, the same default that PREF_SPEED is read with.
        assertEquals(50, settings.findViewById<SeekBar>(R.id.speedSeekBar).progress)
        // Setting progress to 80 saves it at once, and after runServices the service is gone.
        settings.findViewById<SeekBar>(R.id.speedSeekBar).progress = 80
        assertEquals(80, PrefUtils.getInt(app, "PREF_SPEED", 50))
        AndroidHost.runServices()
        assertNull(AndroidHost.service)

        val main = startService()
        settings.findViewById<RadioButton>(R.id.option_putonghua_boy).performClick()
        // PREF_LANGUAGE stores the chosen radio button's view id itself.
        assertEquals(R.id.option_putonghua_boy, PrefUtils.getInt(app, "PREF_LANGUAGE", 0))
        AndroidHost.runServices()
        assertNull(AndroidHost.service)
        // Cantonese is now unchecked, so the options behave as one group.
        assertFalse(settings.findViewById<RadioButton>(R.id.option_cantonese).isChecked)

        // Starting again with the main button shows Putonghua, boy in the notification title.
        main.get().findViewById<View>(R.id.btnAction).performClick()
        AndroidHost.runUntil { AndroidHost.service != null }
        assertEquals(app.getString(R.string.service_notification_title, "Putonghua, boy"), AndroidHost.notificationTitle())
    }

    @Test
    fun theFloatingButtonIsHiddenAndShownFromTheSettings() {
        startService()
        val settings = openSettings()
        AndroidHost.runUntil(1)
        val box = settings.findViewById<CheckBox>(R.id.showFloating)
        assertTrue(box.isChecked)
        box.performClick()
        // Unchecking hides the floating view without stopping the service and saves false.
        assertEquals(View.GONE, floatingView().visibility)
        assertFalse(PrefUtils.getBoolean(app, "PREF_ENABLE_FLOATING", true))
        box.performClick()
        assertEquals(View.VISIBLE, floatingView().visibility)
    }

    @Test
    fun autoStartStartsTheServiceWithTheApp() {
        AndroidHost.grantOverlay()
        // Checking autoStart once makes the next main screen launch start the service, which shows
        // after runServices.
        openSettings().findViewById<CheckBox>(R.id.autoStart).performClick()
        launchMain()
        AndroidHost.runServices()
        assertTrue(AndroidHost.service != null)
    }

    @Test
    fun theCopyDialogSettingAndItsWordCountAndTheVersion() {
        val settings = openSettings()
        val picker = settings.findViewById<View>(R.id.layWordsPicker)
        val words = settings.findViewById<QuantityView>(R.id.wordsPicker)
        assertEquals(View.VISIBLE, picker.visibility)
        settings.findViewById<CheckBox>(R.id.showCopyDialog).performClick()
        // The word-count picker is shown only while the copy dialog is enabled.
        assertEquals(View.GONE, picker.visibility)
        assertFalse(PrefUtils.getBoolean(app, "PREF_ENABLE_COPY_DIALOG", true))

        // Setting the quantity saves it and rewrites the picker title with the new count.
        words.quantity = 30
        assertEquals(30, PrefUtils.getInt(app, "PREF_WORDS_SHOW_COPY_DIALOG", 0))
        assertEquals(app.getString(R.string.more_than_words_show_copy_dialog, 30),
            settings.findViewById<TextView>(R.id.wordsPickerTitle).text.toString())
        // The version line is matched as a literal string.
        assertEquals("Version 2.5.0 (61)", settings.findViewById<TextView>(R.id.version).text.toString())
        // A fresh settings screen reads the value 30 back from preferences.
        assertEquals(30, openSettings().findViewById<QuantityView>(R.id.wordsPicker).quantity)
    }
}

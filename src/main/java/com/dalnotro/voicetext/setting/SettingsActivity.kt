/*
 * Binds the settings screen's controls to values kept through PrefUtils: each control is first
 * filled from its stored preference, and its listener then writes every change back under the same
 * key. Changes to speech speed or language stop the floating service, while the floating checkbox
 * only toggles its visibility through speakController. onCreate inflates the layout before
 * setupViews looks up views, and the floating service stays bound only between onStart and onStop.
 */
package com.dalnotro.voicetext.setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import com.dalnotro.voicetext.BaseSpeakActivity
import com.dalnotro.voicetext.R
import com.whygraphics.multilineradiogroup.MultiLineRadioGroup
import lib.common.base.utils.PrefUtils
import me.himanshusoni.quantityview.QuantityView

class SettingsActivity : BaseSpeakActivity() {

    override fun prepareSpeech() {

    }

    @SuppressLint("StringFormatMatches")
    private fun setupViews() {

        // Progress is restored before the listener is attached, so loading the stored value
        // neither rewrites the preference nor stops the service.
        findViewById<SeekBar>(R.id.speedSeekBar)
                .progress = PrefUtils.getInt(this, "PREF_SPEED", 50)

        findViewById<SeekBar>(R.id.speedSeekBar)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    // Fires on every progress step, including each step of a drag, so every step
                    // saves the value and stops the floating service.
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        PrefUtils.putInt(this@SettingsActivity, "PREF_SPEED", progress)
                        stopFloatingService()
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                })

        // The stored value is the checked button's view id, defaulting to the Cantonese option, so
        // it matches a button only while the layout keeps the same ids.
        val selectedLanguage = PrefUtils.getInt(this, "PREF_LANGUAGE",
                R.id.option_cantonese)

        // Checked before the listener is attached, so restoring the saved language does not stop
        // the floating service.
        findViewById<MultiLineRadioGroup>(R.id.languageRadioGroup).check(selectedLanguage)
        findViewById<MultiLineRadioGroup>(R.id.languageRadioGroup)
                .setOnCheckedChangeListener(object : MultiLineRadioGroup.OnCheckedChangeListener {
                    override fun onCheckedChanged(group: ViewGroup, checkedButton: RadioButton) {
                        PrefUtils.putInt(this@SettingsActivity, "PREF_LANGUAGE",
                                checkedButton.id)

                        stopFloatingService()
                    }
                })


        findViewById<CheckBox>(R.id.showFloating).isChecked = PrefUtils
                .getBoolean(this, "PREF_ENABLE_FLOATING", true)
        findViewById<CheckBox>(R.id.showFloating)
                .setOnCheckedChangeListener { _, isChecked ->
                    PrefUtils.putBoolean(this@SettingsActivity,
                            "PREF_ENABLE_FLOATING", isChecked)
                    // Skipped when speakController is null; the new visibility is still saved.
                    speakController?.setFloatingVisible(isChecked)
                }

        findViewById<CheckBox>(R.id.autoStart).isChecked = PrefUtils
                .getBoolean(this, "PREF_AUTO_START", false)
        findViewById<CheckBox>(R.id.autoStart)
                .setOnCheckedChangeListener { _, isChecked ->
                    PrefUtils.putBoolean(this@SettingsActivity, "PREF_AUTO_START", isChecked)
                }

        // The listener is attached before the stored value is assigned below, so when that value
        // differs from the layout's initial state the word picker row is shown or hidden to match.
        findViewById<CheckBox>(R.id.showCopyDialog)
                .setOnCheckedChangeListener { _, isChecked ->
                    PrefUtils.putBoolean(this@SettingsActivity, "PREF_ENABLE_COPY_DIALOG", isChecked)

                    if (isChecked) {
                        findViewById<LinearLayout>(R.id.layWordsPicker).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.layWordsPicker).visibility = View.GONE
                    }
                }

        findViewById<CheckBox>(R.id.showCopyDialog).isChecked = PrefUtils
                .getBoolean(this, "PREF_ENABLE_COPY_DIALOG", true)



        // Registered before quantity is assigned below, so any change notification from that
        // assignment also fills the title with the stored count.
        findViewById<QuantityView>(R.id.wordsPicker)
                .setOnQuantityChangeListener(object : QuantityView.OnQuantityChangeListener {
                    override fun onLimitReached() {}

                    override fun onQuantityChanged(oldQuantity: Int, newQuantity: Int, programmatically: Boolean) {
                        findViewById<TextView>(R.id.wordsPickerTitle)
                                .text = getString(R.string.more_than_words_show_copy_dialog, newQuantity)
                        PrefUtils.putInt(this@SettingsActivity, "PREF_WORDS_SHOW_COPY_DIALOG", newQuantity)
                    }

                })

        findViewById<QuantityView>(R.id.wordsPicker).quantity = PrefUtils.getInt(this, "PREF_WORDS_SHOW_COPY_DIALOG", 0)


        findViewById<TextView>(R.id.version).setText(getString(R.string.version, "2.5.0", 61))


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        bindFloatingService()
    }

    override fun onStop() {
        super.onStop()
        unbindFloatingService()
    }

}

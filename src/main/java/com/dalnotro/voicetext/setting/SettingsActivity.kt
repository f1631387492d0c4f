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
import e.b.b.a.c_2
import me.himanshusoni.quantityview.QuantityView

class SettingsActivity : BaseSpeakActivity() {

    override fun prepareSpeech() {

    }

    @SuppressLint("StringFormatMatches")
    private fun setupViews() {

        findViewById<SeekBar>(R.id.speedSeekBar)
                .progress = c_2.g(this, "PREF_SPEED", 50)

        findViewById<SeekBar>(R.id.speedSeekBar)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        c_2.k(this@SettingsActivity, "PREF_SPEED", progress)
                        stopFloatingService()
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                })

        val selectedLanguage = c_2.g(this, "PREF_LANGUAGE",
                R.id.option_cantonese)

        findViewById<MultiLineRadioGroup>(R.id.languageRadioGroup).check(selectedLanguage)
        findViewById<MultiLineRadioGroup>(R.id.languageRadioGroup)
                .setOnCheckedChangeListener(object : MultiLineRadioGroup.b {
                    override fun a(group: ViewGroup, checkedButton: RadioButton) {
                        c_2.k(this@SettingsActivity, "PREF_LANGUAGE",
                                checkedButton.id)

                        stopFloatingService()
                    }
                })


        findViewById<CheckBox>(R.id.showFloating).isChecked = c_2
                .e(this, "PREF_ENABLE_FLOATING", true)
        findViewById<CheckBox>(R.id.showFloating)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    c_2.j(this@SettingsActivity,
                            "PREF_ENABLE_FLOATING", isChecked)
                    speakController?.isPaused = isChecked
                }

        findViewById<CheckBox>(R.id.autoStart).isChecked = c_2
                .e(this, "PREF_AUTO_START", false)
        findViewById<CheckBox>(R.id.autoStart)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    c_2.j(this@SettingsActivity, "PREF_AUTO_START", isChecked)
                }

        findViewById<CheckBox>(R.id.showCopyDialog)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    c_2.j(this@SettingsActivity, "PREF_ENABLE_COPY_DIALOG", isChecked)

                    if (isChecked) {
                        findViewById<LinearLayout>(R.id.layWordsPicker).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.layWordsPicker).visibility = View.GONE
                    }
                }

        findViewById<CheckBox>(R.id.showCopyDialog).isChecked = c_2
                .e(this, "PREF_ENABLE_COPY_DIALOG", true)



        findViewById<QuantityView>(R.id.wordsPicker)
                .setOnQuantityChangeListener(object : QuantityView.c_2 {
                    override fun b() {}

                    override fun a(oldQuantity: Int, newQuantity: Int, programmatically: Boolean) {
                        findViewById<TextView>(R.id.wordsPickerTitle)
                                .text = getString(R.string.more_than_words_show_copy_dialog, newQuantity)
                        c_2.k(this@SettingsActivity, "PREF_WORDS_SHOW_COPY_DIALOG", newQuantity)
                    }

                })

        findViewById<QuantityView>(R.id.wordsPicker).quantity = c_2.g(this, "PREF_WORDS_SHOW_COPY_DIALOG", 0)


        findViewById<TextView>(R.id.version).setText(getString(com.dalnotro.voicetext.R.string.version, "2.5.0", 61))


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        y()?.s(true)
        y()?.r(true)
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

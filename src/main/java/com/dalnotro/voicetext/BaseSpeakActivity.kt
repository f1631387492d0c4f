/*
 * Gives speaking screens one way to start, bind to and stop the floating speech service, and turns
 * saved preferences into the extras the service starts with. Subclasses implement prepareSpeech,
 * which runs before every start. They can override onControllerBound and onControllerUnbound to
 * react when a SpeakController arrives or goes away. speakController is set only in
 * onServiceConnected and cleared on unbind or disconnect, so it also marks whether a binding is
 * held.
 */
package com.dalnotro.voicetext

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dalnotro.voicetext.player.SpeakController
import com.dalnotro.voicetext.player.SpeakFloatingService
import com.dalnotro.voicetext.player.SynthesizerFactory.Voice

import lib.common.base.utils.PrefUtils

abstract class BaseSpeakActivity : AppCompatActivity(), ServiceConnection {

    /**
     * Read from outside, written only by the connection callbacks and unbindFloatingService.
     */
    var speakController: SpeakController? = null
        private set

    // Maps the saved language option id to the voice used by the speaking service.
    private val voiceForOptionId: Voice
        get() = when (PrefUtils.getInt(this, "PREF_LANGUAGE", 0)) {
            // An id that matches none of these, such as the default 0 when nothing is saved, falls
            // through to CANTONESE_WOMAN.
            R.id.option_mandarin -> Voice.MANDARIN_WOMAN
            R.id.option_cantonese -> Voice.CANTONESE_WOMAN
            R.id.option_putonghua -> Voice.PUTONGHUA_WOMAN
            R.id.option_putonghua_man -> Voice.PUTONGHUA_MAN
            R.id.option_putonghua_boy -> Voice.PUTONGHUA_BOY
            R.id.option_putonghua_girl -> Voice.PUTONGHUA_GIRL
            R.id.option_english_man -> Voice.ENGLISH_MAN
            R.id.option_english_woman -> Voice.ENGLISH_WOMAN
            else -> Voice.CANTONESE_WOMAN
        }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    abstract fun prepareSpeech()

    protected fun bindFloatingService() {
        // Flags 0 leave out BIND_AUTO_CREATE, so this attaches only to a running service and never
        // creates one; the null check stops a second binding.
        if (SpeakFloatingService.runningSubject.value == true && speakController == null) {
            bindService(createServiceIntent(), this, 0)
        }
    }

    protected fun startFloatingService(text: String? = null) {
        // Runs first so the subclass is ready before the intent is built.
        prepareSpeech()
        val intent = createServiceIntent()
        intent.apply {
            putExtra(
                "ARG_LANGUAGE",
                voiceForOptionId
            )
            // Falls back to 50 when no speed is saved.
            putExtra(
                "ARG_SPEAK_SPEED",
                PrefUtils.getInt(
                    this@BaseSpeakActivity,
                    "PREF_SPEED",
                    50
                )
            )
            // The preference key is reused as the extra key, and it defaults to true.
            putExtra(
                "PREF_ENABLE_FLOATING",
                PrefUtils.getBoolean(
                    this@BaseSpeakActivity,
                    "PREF_ENABLE_FLOATING",
                    true
                )
            )
            // Text may be null, and the extra is still put.
            putExtra("ARG_TEXT", text)
        }
        // ContextCompat uses startForegroundService on Android 8 and later, and startService
        // before that.
        ContextCompat.startForegroundService(this, intent)
    }

    protected open fun stopFloatingService() {
        stopService(Intent(this@BaseSpeakActivity, SpeakFloatingService::class.java))
        // Stops first, then drops the binding through the guarded unbind path.
        unbindFloatingService()
    }

    protected fun unbindFloatingService() {
        // unbindService throws on a connection that is not bound, so the null check keeps a second
        // call harmless.
        if (speakController != null) {
            onControllerUnbound(speakController)
            unbindService(this)
            speakController = null
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Clears the controller without unbinding, so bindFloatingService sees null again.
        onControllerUnbound(speakController)
        speakController = null
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The cast throws if the binder is null or of any other type.
        val controller = (service as SpeakFloatingService.ServiceBinder).getService()
        speakController = controller
        onControllerBound(controller)
    }

    open fun onControllerBound(controller: SpeakController) {}

    open fun onControllerUnbound(controller: SpeakController?) {}

    private fun createServiceIntent(): Intent {
        return Intent(this, SpeakFloatingService::class.java)
    }
}

// Stand-in for the cloud speech SDK (a cloud service not rebuilt here): plays no audio. It walks
// the text on the main looper, a sentence or clause at a time, at a pace set by the "speed"
// parameter, reports each spoken range and logs what it speaks. Its listener hears everything on
// the main looper, whichever thread calls it.
package com.iflytek.cloud

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

class SpeechSynthesizer private constructor() {

    private val handler = Handler(Looper.getMainLooper())
    private val params = mutableMapOf<String, String>()
    private var text = ""
    private var listener: SynthesizerListener? = null
    private var position = 0
    private var paused = false

    // True from startSpeaking until the text is done or stopped, pauses included.
    val isSpeaking: Boolean
        get() = listener != null

    private val step = Runnable { speakNext() }

    fun setParameter(key: String, value: String?): Boolean {
        if (value == null) params.remove(key) else params[key] = value
        return true
    }

    fun startSpeaking(text: String, listener: SynthesizerListener): Int {
        handler.removeCallbacks(step)
        this.text = text
        this.listener = listener
        position = 0
        paused = false
        handler.post { listener.onSpeakBegin() }
        handler.post(step)
        return 0
    }

    private fun speakNext() {
        val current = listener ?: return
        if (position >= text.length) {
            listener = null
            current.onCompleted(null)
            return
        }
        val match = SENTENCE.find(text, position)
        val end = match?.range?.last ?: text.lastIndex
        Log.i(TAG, "speaks: " + text.substring(position, end + 1))
        current.onSpeakProgress((end + 1) * 100 / text.length, position, end)
        val speed = params["speed"]?.toIntOrNull() ?: 50
        val millis = (end + 1 - position) * 6000L / (speed + 50)
        position = end + 1
        handler.postDelayed(step, millis)
    }

    fun pauseSpeaking() {
        if (listener != null && !paused) {
            paused = true
            handler.removeCallbacks(step)
            listener?.let { handler.post { it.onSpeakPaused() } }
        }
    }

    fun resumeSpeaking() {
        if (listener != null && paused) {
            paused = false
            listener?.let { handler.post { it.onSpeakResumed() } }
            handler.post(step)
        }
    }

    fun stopSpeaking() {
        handler.removeCallbacks(step)
        listener = null
        paused = false
    }

    fun destroy(): Boolean {
        stopSpeaking()
        instance = null
        return true
    }

    companion object {
        private const val TAG = "SpeechSynthesizer"
        // A clause ends at punctuation or a line break, or at the end of the text.
        private val SENTENCE = Regex("[^,.!?;:\\n，。！？；：、]*([,.!?;:\\n，。！？；：、]+|$)")

        // One synthesizer per process, from its creation until destroy().
        private var instance: SpeechSynthesizer? = null

        fun createSynthesizer(context: Context, listener: InitListener?): SpeechSynthesizer? {
            return instance ?: SpeechSynthesizer().also { instance = it; listener?.onInit(0) }
        }
    }
}

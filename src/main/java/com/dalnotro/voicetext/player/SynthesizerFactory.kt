/*
 * Creates iFlytek speech synthesizers. When no SDK utility exists, it is first initialised with
 * the app id from resources; then a synthesizer is created and each key and value pair is applied
 * as a parameter, in list order. SynthesizerCallback passes progress on to subclasses only when
 * the end position moves, and it only logs buffering.
 */
package com.dalnotro.voicetext.player

import android.content.Context
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SpeechUtility
import com.iflytek.cloud.SynthesizerListener
import com.dalnotro.voicetext.R
import common.utils.log.core.LogUtils

object SynthesizerFactory {
    fun createSynthesizer(context: Context, pairs: List<Pair<String, String>>, listener: InitListener?): SpeechSynthesizer {
        if (SpeechUtility.getUtility() == null) {
            initUtility(context)
        }
        val synthesizer = SpeechSynthesizer.createSynthesizer(context, listener)
        // A null synthesizer becomes a plain Exception, so callers must catch it rather than test
        // for null.
        synthesizer ?: throw Exception("speak synthesizer init failed with null")
        pairs.forEach { parameter ->
            synthesizer.setParameter(parameter.first, parameter.second)
        }
        return synthesizer
    }

    /**
     * Uses the application context, so the SDK does not hold on to the caller's activity or
     * service.
     */
    fun initUtility(context: Context) {
        // 设置你申请的应用appid
        SpeechUtility.createUtility(context.applicationContext, "appid=" + context.getString(R.string.TTS_APP_ID))
    }

    enum class Voice(val code: String) {
        CANTONESE_WOMAN("xiaomei"),
        MANDARIN_WOMAN("xiaolin"),
        ENGLISH_WOMAN("catherine"),
        ENGLISH_MAN("henry"),
        PUTONGHUA_WOMAN("xiaoqi"),
        PUTONGHUA_MAN("xiaoyu"),
        PUTONGHUA_GIRL("nannan"),
        PUTONGHUA_BOY("xiaoxin"),
    }

    abstract class SynthesizerCallback : SynthesizerListener {
        /**
         * Starts at -1, so the first callback with a non-negative end position passes; with end
         * positions 5, 5, 12, onSpeakAt runs twice.
         */
        private var lastPosition: Int = -1

        /**
         * called when the spoken end position changes
         */
        abstract fun onSpeakAt(percent: Int, beginPos: Int, endPos: Int)

        override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {
            if (endPos == lastPosition) {
                return
            }
            lastPosition = endPos
            onSpeakAt(percent, beginPos, endPos)
        }

        override fun onBufferProgress(percent: Int, beginPos: Int, endPos: Int, info: String?) {
            LogUtils.log("onBufferProgress percent:$percent,begin:$beginPos,end:$endPos,info:$info")
        }
    }
}

/*
 * Checks the playback rules: how TextChunker splits text and how the synthesizer callback filters
 * progress. It also checks how commas inside numbers are spoken and mapped back, and how the
 * service treats part indexes and repeated text. The first two tests call the classes directly,
 * and the rest go through a started service and the spoken log.
 */
package com.dalnotro.voicetext.player

import android.os.Bundle
import com.dalnotro.animateplaybutton.AnimatePlayButton
import com.dalnotro.voicetext.AndroidHost
import com.dalnotro.voicetext.AppTest
import com.dalnotro.voicetext.R
import com.iflytek.cloud.SpeechError
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Test

class PlaybackRulesTest : AppTest() {

    /**
     * TextChunker is used as a Single's source with an identity mapping, and blockingGet waits for
     * the chunk list before each chunk becomes a string.
     */
    private fun chunks(text: CharSequence) = Single.create(TextChunker(text) { it }).blockingGet().map { it.toString() }

    @Test
    fun chunksEndAfterANewlineOrAt2049Characters() {
        assertEquals(emptyList<String>(), chunks(""))
        val lines = "a".repeat(2000) + "\n" + "b".repeat(100)
        assertEquals(listOf("a".repeat(2000) + "\n", "b".repeat(100)), chunks(lines))
        val long = "c".repeat(5000)
        // 5000 characters with no newline split into two full 2049-character chunks, leaving 902
        // for the last.
        assertEquals(listOf(2049, 2049, 902), chunks(long).map { it.length })
    }

    @Test
    fun synthesizerCallbackDropsRepeatedEndPositions() {
        val ends = mutableListOf<Int>()
        val callback = object : SynthesizerFactory.SynthesizerCallback() {
            override fun onSpeakAt(percent: Int, beginPos: Int, endPos: Int) {
                ends.add(endPos)
            }
            override fun onSpeakBegin() {}
            override fun onSpeakPaused() {}
            override fun onSpeakResumed() {}
            override fun onCompleted(error: SpeechError?) {}
            override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}
        }
        // Only an end position equal to the one just before is dropped, so the 5 that follows 12
        // is reported again.
        listOf(5, 5, 12, 12, 5).forEach { callback.onSpeakProgress(0, 0, it) }
        assertEquals(listOf(5, 12, 5), ends)
    }

    @Test
    fun commasBetweenDigitsAreNotSpokenAndTheRangeMapsBackToTheText() {
        startService()
        val ranges = mutableListOf<Pair<Int, Int>>()
        service().addProgressListener(object : ProgressListener {
            override fun onProgress(textCountByPart: List<Int>, percent: Int, spokenStart: Int, spokenEnd: Int) {
                ranges.add(spokenStart to spokenEnd)
            }
        })
        // The commas in 1,234,567 are removed before speaking, while 1,2 at the end is split at
        // its comma.
        speak("1,234,567 cats. Dogs, 12 or 1,2.")
        awaitSpoken("1234567 cats.", "Dogs,", "12 or 1,", "2.")
        AndroidHost.runUntil { ranges.size == 4 }
        // The ranges index the original text: 0 to 15 covers 1,234,567 cats. with its commas,
        // though the spoken phrase is two characters shorter.
        assertEquals(listOf(0 to 15, 15 to 21, 21 to 30, 30 to 32), ranges)
    }

    @Test
    fun playPartIgnoresBadIndexesAndTheCurrentPartUnlessStopped() {
        startService()
        speak("Only part.")
        awaitSpoken("Only part.")
        // Index 1 and index -1 fall outside the one-part list; after these calls and playPart(0),
        // nothing more is spoken and the button shows STOPPED until a second playPart(0) plays the
        // part again.
        service().playPart(1)
        service().playPart(-1)
        service().playPart(0)
        AndroidHost.runUntil(1)
        assertEquals(1, AndroidHost.spoken().size)
        assertEquals(AnimatePlayButton.Status.STOPPED, floatingView().findViewById<AnimatePlayButton>(R.id.play).currentStatus)
        service().playPart(0)
        AndroidHost.runUntil { AndroidHost.spoken().size == 2 }
    }

    @Test
    fun theSameTextAgainIsReplayedNotQueuedTwice() {
        startService()
        speak("Again.")
        speak("Again.")
        // The second identical text adds no part, yet the phrase is spoken a second time.
        awaitSpoken("Again.")
        AndroidHost.runUntil { AndroidHost.spoken().size == 2 }
        assertEquals(listOf("Again."), service().getTextParts())
    }
}

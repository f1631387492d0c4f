/*
 * Receives the text parts, sentences and current range after they change.
 */
package com.dalnotro.voicetext.player

interface PartsListener {
    fun onPartsChanged(textParts: List<CharSequence>, sentences: List<CharSequence>, currentRange: Pair<Int, Int>)
}

/*
 * The playback surface the screens see: the text parts and current range, paired add and remove
 * calls for three listener kinds, playing one part, and the floating view's visibility.
 */
package com.dalnotro.voicetext.player

interface SpeakController {
    fun getTextParts(): List<CharSequence>?
    fun addProgressListener(listener: ProgressListener)
    fun removeProgressListener(listener: ProgressListener)
    fun addContentListener(listener: ContentListener)
    fun removeContentListener(listener: ContentListener)
    fun addStateListener(listener: PartsListener)
    fun removeStateListener(listener: PartsListener)
    val currentRange: Pair<Int, Int>
    fun playPart(partIndex: Int)
    fun setFloatingVisible(visible: Boolean)
}

package com.dalnotro.voicetext.player

interface ProgressListener {
    /**
     * Gets per-part character counts, part index and spoken range.
     */
    fun onProgress(textCountByPart: List<Int>, partIndex: Int, spokenStart: Int, spokenEnd: Int)
}

package com.dalnotro.voicetext.player

interface ProgressListener {
    /**
     * Gets per-part character counts, the spoken percent and the spoken range.
     */
    fun onProgress(textCountByPart: List<Int>, percent: Int, spokenStart: Int, spokenEnd: Int)
}

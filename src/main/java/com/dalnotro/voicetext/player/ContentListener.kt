/*
 * Receives the full list of content texts whenever it changes.
 */
package com.dalnotro.voicetext.player

interface ContentListener {
    fun onContentChanged(contents: List<CharSequence>)
}

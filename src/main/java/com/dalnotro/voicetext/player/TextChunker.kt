/*
 * Runs as the body of a Single. It walks the text once from the start, passes each raw chunk
 * through the mapper in order and emits the mapped list once; empty text yields an empty list.
 */
package com.dalnotro.voicetext.player

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

// Splits the text into chunks of at most 2049 characters, ending a chunk after a newline where possible
internal class TextChunker(
    private val text: CharSequence,
    private val mapper: (CharSequence) -> CharSequence,
) : SingleOnSubscribe<List<CharSequence>> {
    override fun subscribe(sub: SingleEmitter<List<CharSequence>>) {
        val sentenceList = mutableListOf<CharSequence>()
        var lastIndex = 0
        while (lastIndex < text.length) {
            val nextLastIndex = lastIndex + 2048
            val sentence = if (nextLastIndex < text.length) {
                var index = nextLastIndex
                if (nextLastIndex >= lastIndex) {
                    // Scans back from nextLastIndex for the last newline and cuts just after it.
                    // Example: with newlines at 1000 and 3000 in 5000 characters, chunks are 0 to
                    // 1000, 1001 to 3000, then 3001 to the end.
                    do {
                        if (text[index] == '\n') {
                            break
                        }
                        if (index == lastIndex) {
                            index = nextLastIndex
                            break
                        }
                    } while (index-- >= lastIndex)
                }
                text.subSequence(lastIndex, index + 1)
            } else {
                text.subSequence(lastIndex, text.length)
            }
            sentenceList.add(mapper(sentence))
            // Advances by the raw chunk length, not the mapped one, so a mapper that shortens
            // chunks skips no input.
            lastIndex += sentence.length
        }
        sub.onSuccess(sentenceList)
    }
}

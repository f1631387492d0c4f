/*
 * Maps any error to empty text, so onErrorReturn keeps a stream running.
 */
package com.dalnotro.voicetext.player

import io.reactivex.functions.Function

object ErrorToEmptyMapper : Function<Throwable, CharSequence> {
    override fun apply(throwable: Throwable): CharSequence {
        return ""
    }
}

/*
 * Passes text through unchanged and accepts any input, so at priority 0 it serves as the fallback
 * that TextProcessor reaches once higher-priority handlers decline.
 */
package com.dalnotro.voicetext.text_process

import android.content.Context
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class PlainTextHandler(context: Context,
                       private val priority: Int = 0) : TextHandler {

    override fun process(originText: CharSequence): Single<CharSequence> {
        return Single.just(
                originText)
                .subscribeOn(AndroidSchedulers.mainThread())
    }

    override fun getPriority(): Int {
        return priority
    }

    override fun canHandle(textContent: CharSequence): Boolean {
        return true
    }
}

/*
 * Picks, among its three handlers, the first one in descending priority order whose canHandle
 * accepts the text, and delivers that handler's result on the main thread.
 */
package com.dalnotro.voicetext.text_process

import android.content.Context
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers

@Suppress("UNUSED")
class TextProcessor(context: Context) {

    class PriorityComparator<T : TextHandler> : Comparator<T> {
        /**
         * Arguments are swapped so larger priorities sort first: web page (2), URL (1), plain text
         * (0).
         */
        override fun compare(o1: T, o2: T): Int = compareValues(o2.getPriority(), o1.getPriority())
    }

    private val handlers = mutableListOf<TextHandler>()

    init {
        handlers.add(PlainTextHandler(context))
        val webPageTextHandler = WebPageTextHandler(context)
        handlers.add(webPageTextHandler)
        handlers.add(UrlTextHandler(webPageTextHandler, context))

        if (handlers.size > 1) {
            handlers.sortWith(PriorityComparator())
        }
    }

    fun process(originText: CharSequence): Maybe<CharSequence> {
        // find stops at the first match, so a later handler is never asked once an earlier one
        // accepts.
        val result = handlers.find { it.canHandle(originText) }?.process(originText)
        return if (result != null) {
            Maybe.fromSingle(result).observeOn(AndroidSchedulers.mainThread())
        }else{
            Maybe.error(IllegalArgumentException("No handler can handle this text!"))
        }
    }

}

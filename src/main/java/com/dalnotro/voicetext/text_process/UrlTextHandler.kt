/*
 * Handles short text that contains a link: it pulls the first http or https URL out of the text
 * and hands it to the shared WebPageTextHandler, returning the text unchanged if no URL is found.
 */
package com.dalnotro.voicetext.text_process

import android.content.Context
import io.reactivex.Single
import java.util.regex.Pattern

class UrlTextHandler(private val webPageTextHandler: WebPageTextHandler,
                     context: Context,
                     private val priority: Int = 1) : TextHandler {

    private val MAX_LENGTH = 100

    private fun extractUrls(input: String): List<String> {
        val result = ArrayList<String>()
        val pattern = Pattern.compile("((https?):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?+-=\\\\.&]*)", Pattern.CASE_INSENSITIVE)
        val url = pattern.matcher(input)
        while (url.find()) {
            result.add(input.substring(url.start(0), url.end(0)))
        }
        return result
    }

    override fun getPriority(): Int {
        return priority
    }

    override fun process(originText: CharSequence): Single<CharSequence> {
        val url = extractUrls(originText.toString()).firstOrNull()
        return if (url != null) {
            webPageTextHandler.process(url)
        } else{
            Single.just(originText)
        }
    }

    override fun canHandle(textContent: CharSequence): Boolean {
        return textContent.length < MAX_LENGTH && extractUrls(textContent.toString()).firstOrNull() != null
    }

}

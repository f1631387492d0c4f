package com.dalnotro.voicetext.text_process

import io.reactivex.Single

interface TextHandler {
    fun process(originText: CharSequence): Single<CharSequence>

    /**
     * the handler's priority, the larger the number higher the level
     * @return the handler's priority
     */
    fun getPriority(): Int

    /**
     * whether this handler can convert the given text
     */
    fun canHandle(textContent: CharSequence): Boolean
}

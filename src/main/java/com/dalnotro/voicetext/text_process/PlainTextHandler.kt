package com.dalnotro.voicetext.text_process

import android.content.Context
import g.a.i

class PlainTextHandler(context: Context,
                       private val priority: Int = 0) : TextHandler {

    override fun process(originText: CharSequence): i<CharSequence> {
        return i.e(
                originText as CharSequence)
                .j(g.a.n.b.a.a())
    }

    override fun getPriority(): Int {
        return priority
    }

    override fun canHandle(textContent: CharSequence): Boolean {
        return true
    }
}

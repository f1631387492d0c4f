/*
 * Signals that a loaded page yielded no usable text.
 */
package com.dalnotro.voicetext.text_process

class HtmlParseException(text: String) : Exception(text) {
}

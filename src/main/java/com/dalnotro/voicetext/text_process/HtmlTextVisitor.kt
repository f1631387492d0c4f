/*
 * Builds plain text from a jsoup node tree as NodeTraversor walks it: head keeps text nodes with
 * enough CJK characters and starts list items on new lines, tail ends line breaks, paragraphs and
 * headings with a newline, and every piece passes through appendText. The result is read with
 * toString after the walk.
 */
package com.dalnotro.voicetext.text_process

import org.jsoup.helper.StringUtil
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.select.NodeVisitor

internal class HtmlTextVisitor : NodeVisitor {

    private val buffer = StringBuilder()

    private val maxLineLength = 80
    private var column = 0

    private fun appendText(newText: String) {
        // Newline-only appends therefore never grow a run past two newlines.
        if (newText == "\n" && buffer.endsWith("\n\n", true)) {
            return
        }
        if (newText.contains("\n")) {
            this.column = 0
        }

        if (newText == " " && (buffer.isEmpty() || StringUtil.`in`(buffer.substring(buffer.length - 1), " ", "\n"))) {
            return
        }

        // Example: at column 70, "hello " (6) fits at 76, but "wonderful " (10) would reach 86, so
        // a newline goes first and column becomes 10.
        if (newText.length + column > maxLineLength) {
            val lines = newText.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for ((i, word) in lines.withIndex()) {
                var preAppend = word
                if (i != lines.size - 1) {
                    preAppend += " "
                }

                if (preAppend.length + column > maxLineLength) {
                    buffer.append("\n").append(preAppend)
                    column = preAppend.length
                } else {
                    buffer.append(preAppend)
                    column += preAppend.length
                }
            }
        } else {
            buffer.append(newText)
            column += newText.length
        }
    }

    override fun head(node: Node, depth: Int) {
        val name = node.nodeName()
        if (node is TextNode) {
            // The kept text loses brackets and the listed symbols, while the CJK count is taken
            // from the unstripped text.
            val removeAllBracketsText = node.text().replace("[/\\\\<>{}()\\[\\]!@#\$%^&*]".toRegex(), "")
            // only keep text nodes containing more than four CJK characters
            val needCountText = node.text().replace("[^\\u4e00-\\u9fa5]".toRegex(), "")
            if (needCountText.length > 4) {
                appendText(removeAllBracketsText)
                appendText("\n")
            }


        } else if (name == "li") {
            appendText("\n")
        }
    }

    override fun tail(node: Node, depth: Int) {
        val name = node.nodeName()
        if (name == "br") {
            appendText("\n")
        } else if (StringUtil.`in`(name, "p", "h1", "h2", "h3", "h4", "h5")) {
            appendText("\n")
        }
    }

    override fun toString(): String {
        return buffer.toString()
    }
}

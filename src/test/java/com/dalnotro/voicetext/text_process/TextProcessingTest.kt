/*
 * Drives the speaking service with shared text and checks how it is processed. A lone link, or a
 * short text holding a link, is loaded in the service's WebView. The page HTML is then passed to
 * the JS bridge by hand, and the resulting text parts and spoken clauses are checked. loadPage
 * expects the start-parse toast, so it must follow a send of such a link.
 */
package com.dalnotro.voicetext.text_process

import android.webkit.WebView
import com.dalnotro.voicetext.AndroidHost
import com.dalnotro.voicetext.AppTest
import com.dalnotro.voicetext.R
import com.dalnotro.voicetext.player.SpeakFloatingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TextProcessingTest : AppTest() {

    // The service's page loader; Robolectric's WebView loads nothing, so the test hands the page
    // to the JS bridge as the page script would.
    private fun webView(): WebView {
        // Reaches by reflection through the service's private textHandlerProxy field and the
        // TextProcessor's handlers list, so renaming either field fails every test here. single()
        // requires exactly one WebPageTextHandler among the handlers.
        val processor = SpeakFloatingService::class.java.getDeclaredField("textHandlerProxy").apply { isAccessible = true }.get(service())
        val handlers = TextProcessor::class.java.getDeclaredField("handlers").apply { isAccessible = true }.get(processor) as List<*>
        return handlers.filterIsInstance<WebPageTextHandler>().single().webView
    }

    private fun send(text: String) {
        startService()
        sendText(text)
        AndroidHost.runUntil(1)
    }

    private fun loadPage(html: String) {
        assertEquals(app.getString(R.string.start_parse_url), ShadowToast.getTextOfLatestToast())
        (shadowOf(webView()).getJavascriptInterface("HtmlViewer") as WebPageTextHandler.JsHtmlBridge).showHTML(html)
        AndroidHost.runUntil(1)
    }

    @Test
    fun aWebPageIsReadAsItsChineseText() {
        send("https://news.example/today")
        assertEquals("https://news.example/today", shadowOf(webView()).lastLoadedUrl)
        loadPage("<html><body><p>今天天气很好，我们去公园散步。</p><p>短文 short</p>" +
            "<div>(注意)这是一个很长的句子[一]</div></body></html>")
        // Expected result: the short mixed paragraph is dropped, brackets and parentheses are
        // stripped from the kept text, and the kept blocks are joined by a blank line.
        assertEquals(listOf("今天天气很好，我们去公园散步。\n\n注意这是一个很长的句子一"), service().getTextParts())
        awaitSpoken("今天天气很好，", "注意这是一个很长的句子一")
    }

    @Test
    fun aPageWithoutSuchTextShowsTheParseError() {
        send("https://news.example/english")
        // Four Chinese characters alone are expected not to count as readable text, so this page
        // should give the parse error.
        loadPage("<html><body><p>Only English here.</p><p>四个汉字</p></body></html>")
        assertEquals(app.getString(R.string.html_parse_error), ShadowToast.getTextOfLatestToast())
        assertTrue(service().getTextParts().isEmpty())
    }

    @Test
    fun aShortTextWithALinkReadsItsPageButALongOneIsReadAsItIs() {
        send("Read this: https://news.example/short please")
        assertEquals("https://news.example/short", shadowOf(webView()).lastLoadedUrl)

        val long = "A long text that mentions https://news.example/long somewhere in the middle of it, and goes on for more than a hundred characters."
        // Guards the test's premise: the text must reach 100 characters to be taken as long and
        // kept as it is.
        assertTrue(long.length >= 100)
        sendText(long)
        AndroidHost.runUntil(1)
        assertEquals(listOf(long), service().getTextParts())
    }
}

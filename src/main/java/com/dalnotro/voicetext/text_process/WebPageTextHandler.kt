/*
 * Fetches a web page and reduces it to readable text with HtmlTextVisitor. From API 17 on, a
 * single WebView created in init loads the URL, and once the page finishes loading, injected
 * JavaScript passes the rendered HTML to JsHtmlBridge, whose emitter completes the Single; older
 * versions download the page with Jsoup instead. Either way a toast is shown on subscription, and
 * a result with no text ends in HtmlParseException.
 */
package com.dalnotro.voicetext.text_process

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.dalnotro.voicetext.R
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.select.NodeTraversor

class WebPageTextHandler(val context: Context,
                         private val priority: Int = 2) : TextHandler {

    private fun parseElement(root : Element) : String{
        val htmlTextVisitor = HtmlTextVisitor()
        NodeTraversor(htmlTextVisitor).traverse(root)
        return htmlTextVisitor.toString()
    }

    override fun getPriority(): Int {
        return priority
    }

    /**
     * Completes the Single from loadHtml with whatever HTML the page's script passes in; once the
     * emitter has succeeded, later calls are ignored by RxJava.
     */
    @Suppress("UNUSED")
    class JsHtmlBridge(private val emitter: SingleEmitter<String>) {
        @JavascriptInterface
        fun showHTML(htmlString: String) {
            emitter.onSuccess(htmlString)
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "ResourceType")
    val webView: WebView

    init {
        webView = WebView(context)

        with(webView.settings){
            javaScriptEnabled = true
        }

        with(webView){
            webViewClient = object : WebViewClient() {
                // Runs after each finished page load, including redirects; the HTML is read 1000
                // ms later, so changes the page's scripts make within that time are included.
                override fun onPageFinished(view: WebView, url: String) {
                    // hand the rendered page's HTML to the JS bridge after a short delay
                    Handler().postDelayed({
                        webView.loadUrl("javascript:window.HtmlViewer.showHTML(" +
                                "'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');")
                    }, 1000)

                }
            }
        }
    }


    @SuppressLint("JavascriptInterface", "ResourceType")
    private fun loadHtml(url: String): Single<String> {
        // The same WebView serves every call; each subscription registers a new bridge holding its
        // own emitter under the name HtmlViewer before loading the URL, and subscribeOn keeps this
        // work on the main thread.
        return Single.create(SingleOnSubscribe { emitter: SingleEmitter<String> ->
            webView.addJavascriptInterface(JsHtmlBridge(emitter), "HtmlViewer")
            webView.loadUrl(url)
        }).subscribeOn(AndroidSchedulers.mainThread())
    }

    override fun process(originText: CharSequence): Single<CharSequence> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            loadHtml(originText.toString()).map(object : Function<String, CharSequence> {
                override fun apply(html: String): CharSequence {
                    val doc = Jsoup.parse(html)
                    // Parsing runs on the body only, so text nodes in head are not counted.
                    val body = doc.body()

                    val fixedDisplayText = parseElement(body)

                    if (fixedDisplayText.isBlank()) {
                        throw HtmlParseException("html parse failed! Please try other links")
                    } else {
                        return fixedDisplayText.trim()
                    }
                }
            }).subscribeOn(Schedulers.io()).doOnSubscribe(object : Consumer<Disposable> {
                override fun accept(disposable: Disposable) {
                    Toast.makeText(context, context.getString(R.string.start_parse_url), Toast.LENGTH_SHORT).show()
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
        } else {
            // On older versions the whole Document is traversed, and Jsoup.connect(...).get()
            // blocks, so this callable is subscribed on the io scheduler.
            Single.fromCallable(Callable<CharSequence> {
                val doc = Jsoup.connect(originText.toString()).get()

                val fixedDisplayText = parseElement(doc)

                // Only an empty result throws here; whitespace-only text passes and trims to an
                // empty string.
                if (fixedDisplayText.isEmpty()) {
                    throw HtmlParseException("html parse failed! Please try other links")
                } else {
                    fixedDisplayText.trim()
                }
            }).subscribeOn(Schedulers.io()).doOnSubscribe(object : Consumer<Disposable> {
                override fun accept(disposable: Disposable) {
                    Toast.makeText(context, context.getString(R.string.start_parse_url), Toast.LENGTH_SHORT).show()
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
        }
    }

    override fun canHandle(textContent: CharSequence): Boolean {
        return URLUtil.isNetworkUrl(textContent.toString())
    }

}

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
import g.a.i
import g.a.j
import g.a.l
import g.a.o.b
import g.a.p.c_2
import g.a.p.d_2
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

    @Suppress("UNUSED")
    class JsHtmlBridge(private val emitter: j<String>) {
        @JavascriptInterface
        fun showHTML(htmlString: String) {
            emitter.a(htmlString)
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
    private fun loadHtml(url: String): i<String> {
        return i.b(l { emitter: j<String> ->
            webView.addJavascriptInterface(JsHtmlBridge(emitter), "HtmlViewer")
            webView.loadUrl(url)
        }).j(g.a.n.b.a.a())
    }

    override fun process(originText: CharSequence): i<CharSequence> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            loadHtml(originText.toString()).f(object : d_2<String, CharSequence> {
                override fun a(html: String): CharSequence {
                    val doc = Jsoup.parse(html)
                    val body = doc.body()

                    val fixedDisplayText = parseElement(body)

                    if (fixedDisplayText.isEmpty()) {
                        throw HtmlParseException("html parse failed! Please try other links")
                    } else {
                        return fixedDisplayText.trim()
                    }
                }
            }).j(g.a.t.a.b()).c(object : c_2<b> {
                override fun a(disposable: b) {
                    Toast.makeText(context, context.getString(R.string.start_parse_url), Toast.LENGTH_SHORT).show()
                }
            }).j(g.a.n.b.a.a())
        } else {
            i.d(Callable<CharSequence> {
                val doc = Jsoup.connect(originText.toString()).get()

                val fixedDisplayText = parseElement(doc)

                if (fixedDisplayText.isEmpty()) {
                    throw HtmlParseException("html parse failed! Please try other links")
                } else {
                    fixedDisplayText.trim()
                }
            }).j(g.a.t.a.b()).c(object : c_2<b> {
                override fun a(disposable: b) {
                    Toast.makeText(context, context.getString(R.string.start_parse_url), Toast.LENGTH_SHORT).show()
                }
            }).j(g.a.n.b.a.a())
        }
    }

    override fun canHandle(textContent: CharSequence): Boolean {
        return URLUtil.isNetworkUrl(textContent.toString())
    }

}

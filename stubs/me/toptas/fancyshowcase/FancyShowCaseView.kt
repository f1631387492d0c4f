// Stand-in for the showcase widget (not served by any registry): a dimmed layer over the activity
// with a title, shown once per id; a touch or hide() removes it. It draws no spotlight around the
// focused view.
package me.toptas.fancyshowcase

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class FancyShowCaseView private constructor(private val activity: Activity, private val builder: Builder) : FrameLayout(activity) {

    class Builder(val activity: Activity) {
        internal var closeOnTouch = true
        internal var showOnceId: String? = null
        internal var titleGravity = Gravity.CENTER
        internal var title: String? = null

        /**
         * In this stub, focusOn, enableAutoTextPosition and fitSystemWindows ignore their
         * arguments, and titleStyle drops its style. The real library uses them to place the
         * spotlight and style the title.
         */
        fun focusOn(view: View?) = this
        fun enableAutoTextPosition() = this
        fun closeOnTouch(close: Boolean) = apply { closeOnTouch = close }
        fun fitSystemWindows(fit: Boolean) = this
        fun showOnce(id: String) = apply { showOnceId = id }
        fun titleStyle(style: Int, gravity: Int) = apply { titleGravity = gravity }
        fun title(text: String) = apply { title = text }
        fun build() = FancyShowCaseView(activity, this)
    }

    private val shown = activity.getSharedPreferences("FancyShowCaseView", Context.MODE_PRIVATE)

    fun show() {
        val id = builder.showOnceId
        if (id != null && shown.getBoolean(id, false)) {
            return
        }
        setBackgroundColor(Color.argb(200, 0, 0, 0))
        addView(TextView(activity).apply {
            text = builder.title
            setTextColor(Color.WHITE)
            textSize = 20f
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, builder.titleGravity))
        if (builder.closeOnTouch) {
            setOnClickListener { hide() }
        }
        (activity.window.decorView as ViewGroup).addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        id?.let { shown.edit().putBoolean(it, true).apply() }
    }

    fun hide() {
        (parent as? ViewGroup)?.removeView(this)
    }
}

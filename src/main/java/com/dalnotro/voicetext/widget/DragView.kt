package com.dalnotro.voicetext.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.dalnotro.voicetext.R

/**
 * Root of the floating view. Every touch goes to its OnTouchListener, which drags it; a tap
 * arrives as performClick() and clicks the play button it holds.
 */
class DragView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true

    override fun performClick(): Boolean {
        super.performClick()
        return findViewById<View>(R.id.play)?.performClick() ?: false
    }
}

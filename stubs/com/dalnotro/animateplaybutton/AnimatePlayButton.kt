// Stand-in for the maker's play button library (not served by any registry): a round button whose
// colour and word show its status, without animation.
package com.dalnotro.animateplaybutton

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView

class AnimatePlayButton(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    enum class Status(val word: String, val color: Int) {
        PLAYING("Pause", Color.rgb(230, 81, 0)),
        PAUSED("Resume", Color.rgb(21, 101, 192)),
        STOPPED("Play", Color.rgb(46, 125, 50)),
    }

    /**
     * Each call returns true when the button is to take the new status.
     */
    interface PlayListener {
        fun onPlay(v: View): Boolean
        fun onPause(v: View): Boolean
        fun onResume(v: View): Boolean
        fun onStop(v: View): Boolean
    }

    var currentStatus = Status.STOPPED
        private set

    private var playListener: PlayListener? = null

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        val size = (64 * resources.displayMetrics.density).toInt()
        minWidth = size
        minHeight = size
        setOnClickListener {
            when (currentStatus) {
                Status.STOPPED -> if (playListener?.onPlay(this) == true) updateStatus(Status.PLAYING)
                Status.PLAYING -> if (playListener?.onPause(this) == true) updateStatus(Status.PAUSED)
                Status.PAUSED -> if (playListener?.onResume(this) == true) updateStatus(Status.PLAYING)
            }
        }
        setOnLongClickListener {
            if (playListener?.onStop(this) == true) updateStatus(Status.STOPPED)
            true
        }
        updateStatus(Status.STOPPED)
    }

    fun setPlayListener(listener: PlayListener) {
        playListener = listener
    }

    fun updateStatus(status: Status) {
        currentStatus = status
        text = status.word
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(status.color)
        }
    }
}

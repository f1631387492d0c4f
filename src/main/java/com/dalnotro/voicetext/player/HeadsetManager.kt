/*
 * Turns headset media-button presses into listener calls through a MediaSessionCompat. start
 * creates and activates the session, and its callback acts on key-up events only. Play, pause and
 * hook keys are counted, and 500 ms after the first press ClickTask reports one press as a single
 * click and two as a double click. Next and previous go straight to the listener. clickCount is
 * shared between the callback and ClickTask's main-thread post. start must run before stop, and
 * after stop the cancelled timer accepts no new tasks.
 */
package com.dalnotro.voicetext.player

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent

import androidx.media.session.MediaButtonReceiver

import common.utils.log.core.LogUtils

import java.util.Timer
import java.util.TimerTask

/**
 * 处理耳机媒体按键
 */
class HeadsetManager(private val mContext: Context) {
    /**
     * Set only in start; calling stop first throws because this lateinit property is still
     * uninitialized.
     */
    private lateinit var mMediaSession: MediaSessionCompat
    /**
     * Daemon timer, so a pending click task never keeps the process alive. ClickTask runs on this
     * timer's thread and hands the count to the main thread, where the presses arrive.
     */
    private val timer = Timer(true)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Counts the presses in the current window; only ClickTask resets it to 0.
     */
    private var clickCount = 0
    private var clickTask: ClickTask? = null
    /**
     * With no listener set, presses are still counted but nothing is notified.
     */
    private var listener: HeadsetListener? = null

    fun setListener(listener: HeadsetListener) {
        this.listener = listener
    }

    /**
     * 获取和设置MediaSession
     */
    fun start() {
        val componentName = ComponentName(mContext, MyMediaButtonReceiver::class.java)
        mMediaSession = MediaSessionCompat(mContext, "HeadsetManager", componentName, null)
        mMediaSession.setCallback(callback)
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)

        val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        mediaButtonIntent.setClass(mContext, MediaButtonReceiver::class.java)
        val mbrIntent = PendingIntent.getBroadcast(mContext, 0, mediaButtonIntent, 0)
        mMediaSession.setMediaButtonReceiver(mbrIntent)

        val stateBuilder = PlaybackStateCompat.Builder()
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE
                or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
        // Advertising a playing state with play and pause actions lets the session take media
        // button events.
        stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
        mMediaSession.setPlaybackState(stateBuilder.build())
        mMediaSession.isActive = true
    }

    /**
     * 释放MediaSession
     */
    fun stop() {
        mMediaSession.isActive = false
        mMediaSession.setCallback(null)
        mMediaSession.release()
        // No pending click task fires the listener after release.
        timer.cancel()
        // Drops ClickTask results already posted to the main thread but not yet run.
        mainHandler.removeCallbacksAndMessages(null)
    }

    class MyMediaButtonReceiver : MediaButtonReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    inner class ClickTask : TimerTask() {
        override fun run() {
            mainHandler.post {
                // Three or more presses in one window match neither branch, so they are discarded
                // and only the count is reset.
                if (clickCount == 1) {
                    listener?.onSingleClick()
                } else if (clickCount == 2) {
                    listener?.onDoubleClick()
                }
                clickCount = 0
            }
        }
    }

    private val callback: MediaSessionCompat.Callback = object : MediaSessionCompat.Callback() {
        override fun onMediaButtonEvent(event: Intent?): Boolean {
            val intentAction = event?.action
            val keyEvent: KeyEvent? = event?.getParcelableExtra(Intent.EXTRA_KEY_EVENT)
            // Returning false leaves intents without a key event to default handling.
            if (keyEvent == null) {
                return false
            }
            LogUtils.logWithTag("HeadsetManager", "keyAction: ${keyEvent.action}, keyCode: ${keyEvent.keyCode}")
            // 每次按键会产生按下、抬起两个事件，只在抬起时处理
            if (Intent.ACTION_MEDIA_BUTTON == intentAction && KeyEvent.ACTION_UP == keyEvent.action) {
                when {
                    (keyEvent.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyEvent.keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                    || keyEvent.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                    || keyEvent.keyCode == KeyEvent.KEYCODE_HEADSETHOOK) -> {
                        // Only the first press opens a window. A press at 0 ms schedules ClickTask
                        // for 500 ms, and a second press at 300 ms just raises the count to 2.
                        clickCount++
                        if (clickCount == 1) {
                            clickTask = ClickTask()
                            timer.schedule(clickTask, 500)
                        }
                    }
                    // Next and previous are reported at once and do not touch the click count.
                    keyEvent.keyCode == KeyEvent.KEYCODE_MEDIA_NEXT -> {
                        listener?.onNext()
                    }
                    keyEvent.keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                        listener?.onPrevious()
                    }
                }
            }
            // Any event that carries a key event is reported as handled, including key-down and
            // unlisted keys.
            return true
        }
    }

    interface HeadsetListener {
        fun onSingleClick()
        fun onDoubleClick()
        fun onNext()
        fun onPrevious()
    }
}

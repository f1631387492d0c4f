/*
 * Runs a foreground service that keeps a draggable play button over other apps and reads text
 * aloud through a SpeechSynthesizer. Text comes from the clipboard, an ARG_TEXT extra or the copy
 * dialog. It passes through TextProcessor and is appended to textParts. The part being played is
 * cut by TextChunker into sentences, which are spoken one at a time, and each finished sentence
 * starts the next one, then the next part. partIndex, sentenceIndex, sentences and sentenceOffsets
 * are the shared playback state, reported to listeners, the play button and the notification. A
 * configuring onStartCommand, which sets language and speechSynthesizer, must come before any
 * control extra, headset action or button tap that speaks.
 */
package com.dalnotro.voicetext.player

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechSynthesizer
import com.dalnotro.animateplaybutton.AnimatePlayButton
import com.dalnotro.voicetext.MyApplication
import com.dalnotro.voicetext.R
import com.dalnotro.voicetext.androdQsupport.GetClipTextActivity
import com.dalnotro.voicetext.utils.ScreenMetrics
import com.dalnotro.voicetext.text_process.HtmlParseException
import com.dalnotro.voicetext.text_process.TextProcessor
import com.dalnotro.voicetext.widget.DragView
import common.utils.log.core.LogUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import lib.common.base.utils.ClipKtx
import lib.common.base.utils.PrefUtils
import overlay.permission.core.PermissionUtils

class SpeakFloatingService : Service(), SpeakController {

    /**
     * Pixel gap kept from the screen edges, both for the button's first position and when it snaps
     * after a drag.
     */
    private val margin = 20
    private val yOffset = 150

    /**
     * Holds one list per chunk in sentences, at the same index. Each list has the positions, in
     * the unreduced chunk, of the commas splitText removed, largest first. onSpeakAt uses them to
     * map spoken positions back to the original text.
     */
    private var sentenceOffsets = mutableListOf<MutableList<Int>>()
    /**
     * Every text queued for reading, in arrival order; the shown code only appends to it, and
     * partIndex points at the part being played.
     */
    private var textParts = mutableListOf<CharSequence>()
    /**
     * Chunks of the current part after comma removal; sentenceIndex points at the chunk being
     * spoken, and resetPlayback clears both together.
     */
    private var sentences = mutableListOf<CharSequence>()
    private var partIndex = 0
    private var sentenceIndex = 0

    private val binder = ServiceBinder()

    private lateinit var speechSynthesizer: SpeechSynthesizer
    private lateinit var headsetManager: HeadsetManager
    private lateinit var language: SynthesizerFactory.Voice
    private var windowManager: WindowManager? = null
    private var floatingView: View? = null
    private var dragView: DragView? = null
    private var playButton: AnimatePlayButton? = null
    private var clipboardManager: ClipboardManager? = null
    private var handler: Handler? = null
    /**
     * True between onCreate and onDestroy; updateNotification posts nothing while it is false.
     */
    private var started = false
    private val disposables = CompositeDisposable()
    private var splitting: Disposable? = null
    /**
     * Copy-on-write sets let a listener add or remove itself during a notification loop, and
     * adding the same listener twice has no effect.
     */
    private val playListListeners = CopyOnWriteArraySet<ContentListener>()
    private val playChangeListeners = CopyOnWriteArraySet<PartsListener>()
    private val progressListeners = CopyOnWriteArraySet<ProgressListener>()

    private lateinit var textHandlerProxy: TextProcessor
    /**
     * Receives each trimmed clipboard text; the pipeline built in onCreate turns these into the
     * copy dialog.
     */
    private val clipSubject = BehaviorSubject.create<CharSequence>()

    private val clipListener = ClipboardManager.OnPrimaryClipChangedListener {
        // delegate to common clipboard reader
        val text = ClipKtx.getText(this).trim()
        clipSubject.onNext(text)
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        handler = Handler()
        this.textHandlerProxy = TextProcessor(this)
        clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        started = true
        setRunning(true)

        val notification = buildNotification(false, null, null)
        // The id matches the one updateNotification passes to notify, so later updates replace
        // this foreground notification.
        startForeground(234, notification)

        createFloatingView()
        headsetManager = HeadsetManager(this)
        headsetManager.setListener(object : HeadsetManager.HeadsetListener {
            // The else branch covers paused and stopped alike; togglePlayPause then either resumes
            // or reads the clipboard, depending on isSpeaking.
            override fun onSingleClick() {
                if (playButton?.currentStatus == AnimatePlayButton.Status.PLAYING) {
                    pauseSpeaking()
                } else {
                    togglePlayPause()
                }
            }

            // Double click and onNext behave alike. They move forward only inside the current part
            // and do nothing at its last sentence, unlike ARG_NEXT_PART, which moves on to the
            // next part.
            override fun onDoubleClick() {
                if (sentenceIndex < sentences.size - 1) {
                    sentenceIndex += 1
                    speakPart(sentences[sentenceIndex])
                }
            }

            override fun onNext() {
                if (sentenceIndex < sentences.size - 1) {
                    sentenceIndex += 1
                    speakPart(sentences[sentenceIndex])
                }
            }

            override fun onPrevious() {
                if (sentenceIndex > 0) {
                    sentenceIndex -= 1
                    speakPart(sentences[sentenceIndex])
                }
            }
        })
        headsetManager.start()
        registerHeadsetReceiver()
        clipboardManager?.addPrimaryClipChangedListener(clipListener)

        // Clip changes within 300 ms collapse into the last one. A processing failure becomes
        // empty text through ErrorToEmptyMapper, so the stream does not end. Texts are dropped
        // until onStartCommand has set language, while the copy dialog is turned off, or when the
        // text is not longer than the word threshold (default 0, so any non-empty text passes).
        disposables.add(clipSubject
            .debounce(300L, TimeUnit.MILLISECONDS)
            .flatMap {
                textHandlerProxy.process(it)
                    .toObservable()
                    .onErrorReturn(ErrorToEmptyMapper)
            }
            .filter { ::language.isInitialized }
            .filter {
                !TextUtils.isEmpty(it) && PrefUtils.getBoolean(this, "PREF_ENABLE_COPY_DIALOG", true)
                        && it.length > PrefUtils.getInt(this, "PREF_WORDS_SHOW_COPY_DIALOG", 0)
            }
            .subscribe({ text ->
                val dialog = LayoutInflater.from(this).inflate(R.layout.view_later_play_dialog, null)
                fun remove() {
                    windowManager?.removeView(dialog)
                }
                val close = dialog.findViewById<View>(R.id.close)
                val content = dialog.findViewById<TextView>(R.id.content)
                content.movementMethod = ScrollingMovementMethod()
                val startPlay = dialog.findViewById<View>(R.id.start_play)
                val laterPlay = dialog.findViewById<View>(R.id.later_play)
                // A full-screen overlay is inflated for each text; a tap on its background or on
                // close removes it, start plays the text now, and later only queues it.
                dialog.setOnClickListener(DismissClickListener {
                    remove()
                })
                close.setOnClickListener(CloseClickListener {
                    remove()
                })
                content.text = text
                startPlay.setOnClickListener {
                    handleNewText(text)
                    remove()
                }
                // Queuing later skips the duplicate check that handleNewText makes and leaves
                // playback alone; the notification is refreshed so its part count grows.
                laterPlay.setOnClickListener {
                    addToPartList(textParts, text)
                    updateNotification()
                    remove()
                }
                val layoutParams = createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
                // If the overlay permission is missing or addView fails, a toast is shown instead
                // and the dialog is never attached.
                addViewToWindow(dialog, layoutParams)
            }, this::reportError))
    }

    /**
     * Every error is logged, but only HtmlParseException shows a toast; as an onError handler it
     * also ends the subscription it belongs to.
     */
    private fun reportError(throwable: Throwable) {
        LogUtils.log(throwable)
        if (throwable is HtmlParseException) {
            Toast.makeText(this@SpeakFloatingService, R.string.html_parse_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Listeners are told of the change whatever add returns, and the result comes straight from
     * MutableList.add.
     */
    private fun addToPartList(list: MutableList<CharSequence>, text: CharSequence): Boolean {
        val added = list.add(text)
        notifyPlayListChanged()
        return added
    }

    override fun onDestroy() {
        super.onDestroy()
        started = false
        setRunning(false)

        // Removal happens only when the 300 ms scale-out ends, after the rest of this teardown has
        // run.
        animateOutAndRemove()

        // The synthesizer exists only after a configuring onStartCommand, so it is checked before
        // destroy.
        if (::speechSynthesizer.isInitialized) {
            speechSynthesizer.destroy()
        }
        headsetManager.stop()
        unregisterReceiver(headsetReceiver)

        clipboardManager?.removePrimaryClipChangedListener(clipListener)

        // clear disposes every subscription still running: the clip pipeline, splits, progress
        // mappings and text processing.
        disposables.clear()
    }

    private fun readClipboard() {
        val clip = ClipKtx.getText(this).trim()
        processText(clip)
    }

    // On Android 10+ the clipboard can only be read directly while the app is in the foreground
    private fun readClipboardAndSpeak() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A missing MyApplication or a foreground value not yet set counts as background.
            val isForeground = (application as? MyApplication)?.foregroundSubject?.value == true
            if (isForeground) {
                readClipboard()
            } else {
                // Otherwise read the clipboard through GetClipTextActivity
                try {
                    // A null result from the activity is dropped, so nothing is played.
                    readClipboardViaActivity { text -> text?.let { processText(it) } }
                } catch (ex: Exception) {
                    LogUtils.log(ex)
                }
            }
        } else {
            readClipboard()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Control extras are checked first, and each returns at once without reading ARG_LANGUAGE
        // or creating a synthesizer. They act on the state left by an earlier configuring start.
        if (intent?.getBooleanExtra("ARG_KILL_SERVICE", false) == true) {
            stopSelf()
            return Service.START_NOT_STICKY
        }
        if (intent?.hasExtra("ARG_PAUSE_SPEAK") == true) {
            // A false value does not pause. It goes through togglePlayPause, which resumes or
            // starts reading the clipboard.
            if (intent.getBooleanExtra("ARG_PAUSE_SPEAK", false)) {
                pauseSpeaking()
            } else {
                togglePlayPause()
            }
            return Service.START_NOT_STICKY
        } else if (intent?.getBooleanExtra("ARG_PREVIOUS_PART", false) == true) {
            // Steps back one sentence; at the first sentence it goes to the previous part, which
            // speakText starts from its first chunk. Example: part 2, sentence 0 goes to part 1,
            // sentence 0, not to that part's last sentence.
            if (sentenceIndex > 0) {
                sentenceIndex -= 1
                speakPart(sentences[sentenceIndex])
            } else if (partIndex > 0) {
                partIndex -= 1
                speakText(textParts[partIndex])
            }
            return Service.START_NOT_STICKY
        } else if (intent?.getBooleanExtra("ARG_NEXT_PART", false) == true) {
            // Mirrors the previous branch: the next sentence if there is one, otherwise the next
            // part from its start; at the end of both lists nothing happens.
            if (sentenceIndex < sentences.lastIndex) {
                speakPart(sentences[++sentenceIndex])
            } else if (partIndex < textParts.lastIndex) {
                speakText(textParts[++partIndex])
            }
            return Service.START_NOT_STICKY
        } else if (intent?.getBooleanExtra("ARG_STOP_SPEAK", false) == true) {
            stopSpeaking()
            return Service.START_NOT_STICKY
        }
        // With an intent the floating button defaults to visible; a null intent hides it.
        setFloatingVisible(intent?.getBooleanExtra("PREF_ENABLE_FLOATING", true) ?: false)

        val language = intent?.getSerializableExtra("ARG_LANGUAGE") as SynthesizerFactory.Voice
        this.language = language
        // Speed reaches the synthesizer as a string, 50 when the extra is absent.
        val speed = intent.getIntExtra("ARG_SPEAK_SPEED", 50)
            .toString()
        updateNotification()
        // Volume and engine type are fixed; only speed and voice come from the intent.
        val params: List<Pair<String, String>> =
            listOf("speed" to speed, "volume" to "80", "engine_type" to "cloud", "voice_name" to language.code)
        // Each configuring start creates a new synthesizer and stores it in the field.
        speechSynthesizer = SynthesizerFactory.createSynthesizer(this, params, null)
        val pendingText = intent.getStringExtra("ARG_TEXT")
        if (pendingText != null) {
            // Text passed in the intent is processed and played right away, like a clipboard read.
            disposables.add(textHandlerProxy.process(pendingText)
                .subscribe(this::handleNewText, this::reportError))
        }
        return Service.START_NOT_STICKY
    }

    private fun createLayoutParams(width: Int, height: Int): WindowManager.LayoutParams {
        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O on, and TYPE_PHONE is
        // used below it. FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        } else {
            WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun createFloatingView(): Boolean {
        // The view is built once, and later calls do nothing and return true. The method returns
        // false only when no WindowManager is obtained, after stopSelf. If addView fails it still
        // returns true, but no drag or play listeners are attached.
        if (floatingView == null) {
            floatingView = LayoutInflater.from(this).inflate(R.layout.view_speak_floating, null)
            dragView = floatingView?.findViewById(R.id.draggerView)
            playButton = floatingView?.findViewById(R.id.play)

            val layoutParam = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // With BOTTOM|RIGHT gravity, x and y are distances from the right and bottom
                // edges, so the button starts margin px from the right and yOffset px from the
                // bottom.
                gravity = Gravity.BOTTOM or Gravity.RIGHT
                x = margin
                y = yOffset
            }
            windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            if (windowManager == null) {
                LogUtils.log("mWindowManager is null")
                stopSelf()
                return false
            }
            if (addViewToWindow(floatingView, layoutParam)) {
                dragView?.setOnTouchListener(DragTouchListener(floatingView!!, windowManager!!, layoutParam))
                playButton?.setPlayListener(object : AnimatePlayButton.PlayListener {
                    // onPlay reports success at once. The clipboard read and the speech it leads
                    // to finish later, and the synthesizer callbacks set the button status.
                    override fun onPlay(v: View) = true.also { readClipboardAndSpeak() }

                    override fun onPause(v: View) = pauseSpeaking()

                    override fun onStop(v: View) = stopSpeaking()

                    override fun onResume(v: View) = resumeSpeaking()
                })
            }
        }
        return true
    }

    /**
     * visible == true shows the button, and false hides it.
     */
    override fun setFloatingVisible(visible: Boolean) {
        if (visible) {
            floatingView?.visibility = View.VISIBLE
        } else {
            floatingView?.visibility = View.GONE
        }
    }

    /**
     * Notifies the state listeners with both lists and the current position.
     */
    private fun notifyStateListeners() {
        // The live textParts and sentences lists are passed, not copies, so listeners see later
        // changes to them.
        for (onPlayChangeListener in playChangeListeners) {
            onPlayChangeListener.onPartsChanged(textParts, sentences, currentRange)
        }
    }

    fun stopSpeaking(): Boolean {
        // textParts and partIndex are kept, so the queue survives a stop and playPart or next can
        // continue from it. Like pauseSpeaking, this needs onStartCommand to have set
        // speechSynthesizer first.
        resetPlayback()
        if (speechSynthesizer.isSpeaking) {
            speechSynthesizer.stopSpeaking()
        }
        return true
    }

    private fun resetPlayback() {
        // A split still under way is dropped and keeps its own offsets list, so its chunks never
        // join later ones.
        splitting?.dispose()
        sentenceOffsets = mutableListOf()
        sentences.clear()
        // sentenceIndex returns to 0 so the next part is spoken from its first chunk.
        sentenceIndex = 0
    }

    override fun addContentListener(onPlayListChangeListener: ContentListener) {
        playListListeners.add(onPlayListChangeListener)
    }

    override fun removeContentListener(onPlayListChangeListener: ContentListener) {
        playListListeners.remove(onPlayListChangeListener)
    }

    override fun addProgressListener(onPlayProgressListener: ProgressListener) {
        progressListeners.add(onPlayProgressListener)
    }

    override fun removeProgressListener(onPlayProgressListener: ProgressListener) {
        progressListeners.remove(onPlayProgressListener)
    }

    override fun addStateListener(onPlayChangeListener: PartsListener) {
        playChangeListeners.add(onPlayChangeListener)
    }

    override fun removeStateListener(onPlayChangeListener: PartsListener) {
        playChangeListeners.remove(onPlayChangeListener)
    }

    private fun notifyPlayListChanged() {
        for (onPlayListChangeListener in playListListeners) {
            onPlayListChangeListener.onContentChanged(textParts)
        }
    }

    override fun playPart(index: Int) {
        // Out-of-range indexes are ignored, and so is the part already loaded unless the button is
        // stopped. Example: with partIndex 2 and PLAYING, playPart(2) does nothing; once STOPPED,
        // playPart(2) restarts part 2 from its first chunk.
        if (index >= 0 && index < textParts.size && !(partIndex == index && playButton?.currentStatus != AnimatePlayButton.Status.STOPPED)) {
            partIndex = index
            speakText(textParts[partIndex])
        }
    }

    private fun processText(charSequence: CharSequence) {
        disposables.add(textHandlerProxy.process(charSequence)
            .subscribe(
                this::handleNewText
            ) { e ->
                reportError(e)
                // On failure the button goes back to STOPPED after 300 ms, since no speech
                // callback will follow to do it.
                playButton?.postDelayed({
                    playButton?.updateStatus(AnimatePlayButton.Status.STOPPED)
                }, 300)
            })
    }

    private fun handleNewText(text: CharSequence) {
        if (!TextUtils.isEmpty(text)) {
            // Empty text and a repeat of the last part are not queued, so copying the same text
            // twice adds one part.
            if (textParts.isEmpty() || textParts.last() != text) {
                addToPartList(textParts, text)
            }
        }
        // The last part is played even when nothing new was queued. Example: an empty clipboard
        // with parts [A, B] replays B, and with no parts at all the button just returns to
        // STOPPED.
        if (textParts.isNotEmpty()) {
            partIndex = textParts.lastIndex
            speakText(textParts.last())
        } else {
            playButton?.postDelayed({
                playButton?.updateStatus(AnimatePlayButton.Status.STOPPED)
            }, 300)
        }
    }

    private fun addViewToWindow(child: View?, layoutParam: ViewGroup.LayoutParams): Boolean {
        var addSuccess = false
        // A missing overlay permission and any failure of addView show the same permission toast
        // and return false.
        if (PermissionUtils.hasPermission(this)) {
            try {
                windowManager?.addView(child, layoutParam)
                addSuccess = true
            } catch (e: Throwable) {
                Toast.makeText(this@SpeakFloatingService, getString(R.string.please_give_permission),
                    Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this@SpeakFloatingService, getString(R.string.please_give_permission),
                Toast.LENGTH_SHORT).show()
        }
        return addSuccess
    }

    override val currentRange: Pair<Int, Int>
        get() = partIndex to sentenceIndex

    /**
     * Returns the live mutable list, not a copy.
     */
    override fun getTextParts(): List<CharSequence> {
        return textParts
    }

    fun pauseSpeaking(): Boolean {
        if (speechSynthesizer.isSpeaking) {
            speechSynthesizer.pauseSpeaking()
        }
        return true
    }

    fun resumeSpeaking(): Boolean {
        // Resume is sent whether or not speech is paused.
        speechSynthesizer.resumeSpeaking()
        return true
    }

    fun speakText(charSequence: CharSequence?): Boolean {
        // Clear previous state before starting a new part
        if (TextUtils.isEmpty(charSequence)) {
            return false
        }
        resetPlayback()

        // Splitting runs on a computation thread. On the main thread the chunks are appended and
        // the first is spoken, since resetPlayback set sentenceIndex to 0. The disposable is kept
        // in splitting so the next reset can cancel this split.
        disposables.add(splitText(charSequence!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ value ->
                sentences.addAll(value)
                speakPart(sentences[sentenceIndex])
            }, this::reportError).also { splitting = it })
        return true
    }

    private fun splitText(charSequence: CharSequence): Single<List<CharSequence>> {
        // Captured now, after resetPlayback made a fresh list, so this part's offsets land in its
        // own list even if the field is replaced meanwhile. Entries are added one per chunk in
        // chunk order, matching sentences.
        val chunkOffsets = sentenceOffsets
        return Single.create<List<CharSequence>>(TextChunker(charSequence) { sentence ->
            // Remove commas followed by two digits and remember their positions
            val offsets = mutableListOf<Int>()
            var reducedSentence = sentence
            // Scanning from the end lets a comma be removed without shifting the indexes still to
            // check, which all lie before it. A comma goes only when three or more characters
            // follow and the next two parse as an Int. Example: "1,234,567" loses the commas at 5,
            // then 1, giving "1234567" with offsets [5, 1]. In "1,23" only two characters follow,
            // so the comma stays.
            for (index in sentence.indices.reversed()) {
                if (reducedSentence[index] == ',') {
                    if (sentence.length > index + 3) {
                        val number = sentence.subSequence(index + 1, index + 3)
                        if (number.toString().toIntOrNull() != null) {
                            reducedSentence = reducedSentence.removeRange(index, index + 1)
                            offsets.add(index)
                        }
                    }
                }
            }
            chunkOffsets.add(offsets)
            reducedSentence
        }).subscribeOn(Schedulers.computation())
    }

    private fun speakPart(part: CharSequence) {
        // Completion and event callbacks are posted to handler, created on the main thread in
        // onCreate, before they touch the playback state.
        speechSynthesizer.startSpeaking(part.toString(), object : SynthesizerFactory.SynthesizerCallback() {
            override fun onSpeakBegin() {
                // Button status is set before updateNotification, which reads it to choose the
                // playing notification.
                playButton?.updateStatus(AnimatePlayButton.Status.PLAYING)
                notifyStateListeners()
                updateNotification()
            }

            override fun onSpeakPaused() {
                playButton?.updateStatus(AnimatePlayButton.Status.PAUSED)
                updateNotification()
            }

            override fun onSpeakResumed() {
                playButton?.updateStatus(AnimatePlayButton.Status.PLAYING)
                updateNotification()
            }

            override fun onSpeakAt(percent: Int, start: Int, end: Int) {
                // The chunk lists and indexes are read on the main thread, where they change.
                disposables.add(Single.fromCallable<SpeakProgress> {
                    // end + 1 makes the end exclusive. Example: "1,234,567 ok" is spoken as
                    // "1234567 ok" with offsets [5, 1]. Start 8 and end 8 for "o" give 8 and 9.
                    // Comma 1 moves them to 9 and 10, comma 5 to 10 and 11, which is "o" in the
                    // original.
                    var realStart = start
                    var realEnd = end + 1
                    // Each earlier chunk counts with its removed commas put back, so the list
                    // holds original chunk lengths.
                    val passedTextCountByPart = sentences.subList(0, sentenceIndex)
                        .mapIndexed { index, value ->
                            value.length + sentenceOffsets[index].size
                        }
                        .toMutableList()
                    // In ascending order, each comma is compared with the position already moved
                    // past the commas before it.
                    for (current in sentenceOffsets[sentenceIndex].reversed()) {
                        if (current >= 0 && (realStart >= current)) {
                            realStart++
                        }
                        if (current >= 0 && (realEnd > current)) {
                            realEnd++
                        }
                    }
                    SpeakProgress(passedTextCountByPart, percent, realStart, realEnd)
                }.subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ data ->
                        for (onPlayProgressListener in progressListeners) {
                            onPlayProgressListener.onProgress(
                                data.passedTextCountByPartList, data.percent, data.realStart,
                                data.realEnd)
                        }
                    }, ::reportError))
            }

            override fun onCompleted(speechError: SpeechError?) {
                // The error argument is not examined, so a failed chunk advances like a finished
                // one: the next sentence, else the next part from its start, else STOPPED.
                handler?.post {
                    if (sentenceIndex < sentences.lastIndex) {
                        sentenceIndex += 1
                        speakPart(sentences[sentenceIndex])
                    } else if (partIndex < textParts.lastIndex) {
                        partIndex += 1
                        speakText(textParts[partIndex])
                    } else {
                        playButton?.updateStatus(AnimatePlayButton.Status.STOPPED)
                        updateNotification()
                    }
                }
            }

            override fun onEvent(eventType: Int, arg1: Int, arg2: Int, bundle: Bundle?) {
                // Only event type 21002 is handled, by setting STOPPED on the main thread; other
                // events are ignored.
                if (eventType == 21002) {
                    handler?.let {
                        it.post {
                            playButton?.updateStatus(AnimatePlayButton.Status.STOPPED)
                            updateNotification()
                        }
                    }
                }
            }
        })
    }

    private fun updateNotification() {
        if (started) {
            val notificationManager = (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            // Example: partIndex 0 of 3 parts and sentenceIndex 1 of 4 chunks fill the playing
            // title with 1, 3, 2 and 4.
            val title = if (sentences.isEmpty()) {
                getString(R.string.service_notification_title, getLanguageName(language))
            } else {
                getString(R.string.service_notification_title_playing, partIndex + 1, textParts.size,
                    sentenceIndex + 1, sentences.size)
            }
            val content = if (sentences.isEmpty()) {
                null
            } else {
                // The content shows at most the first 50 characters of the current chunk.
                if (sentences[sentenceIndex].length < 50) {
                    sentences[sentenceIndex]
                } else {
                    sentences[sentenceIndex].subSequence(0, 50)
                }
            }
            notificationManager.notify(234, buildNotification(
                (::speechSynthesizer.isInitialized && playButton?.currentStatus == AnimatePlayButton.Status.PLAYING), title,
                content))
        }
    }

    // Notification building is handled by NotificationHelper

    private fun buildNotification(isPlaying: Boolean, title: String?, content: CharSequence?): Notification {
        // The onCreate call passes the empty initial indexes and sizes.
        return NotificationHelper.createNotification(this, title, content, isPlaying, partIndex, textParts.size, sentenceIndex, sentences.size)
    }

    inner class ServiceBinder : Binder() {

        /**
         * Bound clients reach the service only through the SpeakController interface.
         */
        fun getService(): SpeakController {
            return this@SpeakFloatingService
        }
    }

    /**
     * Moves the floating view with the finger, then snaps it to the nearer side edge and back
     * inside the vertical margins, treating a near-still touch as a click.
     */
    private inner class DragTouchListener(
        private val floatingView: View,
        private val windowManager: WindowManager,
        private val layoutParams: WindowManager.LayoutParams,
    ) : View.OnTouchListener {
        private var touchX = 0f
        private var touchY = 0f
        private var startX = 0
        private var startY = 0
        private val screenWidth: Int
        private val screenHeight: Int

        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            fun animateTo(x: Int, y: Int) {
                val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                valueAnimator.interpolator = DecelerateInterpolator()
                valueAnimator.setDuration(300)
                    .addUpdateListener {
                        val fraction = it.animatedValue as Float
                        // Each frame moves a fraction of the distance still left from the current
                        // position, not from the start, and reaches the target when the fraction
                        // is 1.
                        layoutParams.x = ((x - layoutParams.x) * fraction + layoutParams.x).toInt()
                        layoutParams.y = (layoutParams.y + ((y - layoutParams.y) * fraction)).toInt()
                        windowManager.updateViewLayout(floatingView, layoutParams)
                    }
                valueAnimator.start()
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = layoutParams.x
                    startY = layoutParams.y
                    touchX = event.rawX
                    touchY = event.rawY
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    // With right and bottom gravity, moving the finger right lowers x and moving
                    // it up raises y, hence the reversed signs.
                    val deltaX = Math.round(event.rawX - touchX)
                    val deltaY = Math.round(touchY - event.rawY)
                    layoutParams.x = startX - deltaX
                    layoutParams.y = startY + deltaY
                    windowManager.updateViewLayout(floatingView, layoutParams)
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    val w = floatingView.width
                    val h = floatingView.height
                    val centerX = screenWidth / 2
                    // Example: screen width 1080, view width 120, x 700. 700 + 60 is not below
                    // 540, so the view snaps to x 940, the left edge measured from the right.
                    val tX = if ((layoutParams.x + w / 2) < centerX) {
                        margin
                    } else {
                        screenWidth - w - margin
                    }
                    // y is clamped to the range from margin to screenHeight - h - margin.
                    val tY = if (layoutParams.y < margin) {
                        margin
                    } else if (layoutParams.y > screenHeight - h - margin) {
                        screenHeight - h - margin
                    } else {
                        layoutParams.y
                    }
                    animateTo(tX, tY)
                    // A touch that moved less than 5 px on both axes counts as a tap and is
                    // forwarded as a click on the floating view.
                    if (Math.abs(event.rawX - touchX) < 5 && Math.abs(event.rawY - touchY) < 5) {
                        floatingView.performClick()
                    }
                    return true
                }
            }
            // Other actions, such as cancel, are not consumed.
            return false
        }

        init {
            screenWidth = ScreenMetrics.getScreenWidth(floatingView.context)
            screenHeight = ScreenMetrics.getScreenHeight(floatingView.context)
        }
    }

    private fun animateOutAndRemove() {
        // The view scales to zero over 300 ms and is removed when the animation ends. The
        // IllegalArgumentException that removeView throws for a view not attached is logged.
        floatingView?.animate()?.setDuration(300)?.scaleX(0f)?.scaleY(0f)?.setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                if (floatingView != null) {
                    try {
                        windowManager?.removeView(floatingView)
                    } catch (x: IllegalArgumentException) {
                        LogUtils.log(x)
                    }
                }
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
    }

    private fun registerHeadsetReceiver() {
        // AUDIO_BECOMING_NOISY is broadcast when audio is about to leave headphones; the receiver
        // pauses speech then.
        val filter = IntentFilter("android.media.AUDIO_BECOMING_NOISY")
        registerReceiver(headsetReceiver, filter)
    }

    private fun togglePlayPause() {
        // If the synthesizer reports speaking it is resumed; otherwise the clipboard is read and
        // played as new text.
        if (speechSynthesizer.isSpeaking) {
            resumeSpeaking()
        } else {
            readClipboardAndSpeak()
        }
    }

    private fun getLanguageName(language: SynthesizerFactory.Voice): String {
        // The when must cover every Voice, so a new voice needs a branch here.
        return when (language) {
            SynthesizerFactory.Voice.CANTONESE_WOMAN -> getString(R.string.cantonese_woman)
            SynthesizerFactory.Voice.MANDARIN_WOMAN -> getString(
                R.string.mandarin_woman)
            SynthesizerFactory.Voice.ENGLISH_WOMAN -> getString(R.string.english_woman)
            SynthesizerFactory.Voice.ENGLISH_MAN -> getString(R.string.english_man)
            SynthesizerFactory.Voice.PUTONGHUA_WOMAN -> getString(R.string.putonghua_woman)
            SynthesizerFactory.Voice.PUTONGHUA_MAN -> getString(R.string.putonghua_man)
            SynthesizerFactory.Voice.PUTONGHUA_GIRL -> getString(R.string.putonghua_girl)
            SynthesizerFactory.Voice.PUTONGHUA_BOY -> getString(R.string.putonghua_boy)
        }
    }

    private val headsetReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            pauseSpeaking()
        }
    }

    private data class SpeakProgress(
        val passedTextCountByPartList: List<Int>,
        val percent: Int,
        val realStart: Int,
        val realEnd: Int,
    )

    companion object {

        /**
         * Holds true while a service instance is alive and false after onDestroy. New subscribers
         * get the latest value, and none before the first onCreate.
         */
        val runningSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

        private fun setRunning(running: Boolean) {
            runningSubject.onNext(running)
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private fun readClipboardViaActivity(onResult: (String?) -> Unit) {
        // Close system dialogs before starting the activity
        sendBroadcast(Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"))
        // If no clipboard result arrives within 800 ms, a failure toast is shown and the receiver is
        // removed. The 500 ms tick does nothing.
        lateinit var receiver: BroadcastReceiver
        // The timer starts before receiver is assigned; its onFinish comes after 800 ms, by which
        // time the assignment below has run.
        val timer = object : CountDownTimer(800, 500) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                LocalBroadcastManager.getInstance(this@SpeakFloatingService).unregisterReceiver(receiver)
                Toast.makeText(this@SpeakFloatingService, R.string.start_activity_failed, Toast.LENGTH_LONG).show()
            }
        }
        timer.start()
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Whichever comes first, the result or the timeout, unregisters the receiver; the
                // result also cancels the timer, so no failure toast follows.
                LocalBroadcastManager.getInstance(this@SpeakFloatingService).unregisterReceiver(this)
                val text = intent?.getStringExtra("CLIP_TEXT")
                onResult(text)
                timer.cancel()
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("com.dalnotro.voicetext.receive_clipboard"))
        val launch = Intent(this, GetClipTextActivity::class.java)
        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(launch)
    }

}

/*
 * Main screen that starts and stops the floating speech service, collects text to speak and shows
 * the speech controller's text parts as a swipeable pager. Text can come from sample step buttons,
 * the process-text intent, launcher shortcuts (clipboard) or auto start. Service state arrives
 * through runningSubject, subscribed in onStart. A running service is bound, and onControllerBound
 * then registers this activity for content, state and progress callbacks. The collapsible methods
 * panel follows the PREF_SHOW_METHODS preference through prefListener, and pendingText carries
 * text across the overlay permission request.
 */
package com.dalnotro.voicetext.main

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.dalnotro.voicetext.BaseSpeakActivity
import com.dalnotro.voicetext.R
import com.dalnotro.voicetext.player.ContentListener
import com.dalnotro.voicetext.player.PartsListener
import com.dalnotro.voicetext.player.ProgressListener
import com.dalnotro.voicetext.player.SpeakController
import com.dalnotro.voicetext.player.SpeakFloatingService
import com.dalnotro.voicetext.setting.SettingsActivity

import io.reactivex.disposables.Disposable
import lib.common.ads.AdsManager
import lib.common.base.utils.ClipKtx
import lib.common.base.utils.MarketUtils
import lib.common.base.utils.PrefUtils
import me.toptas.fancyshowcase.FancyShowCaseView
import overlay.permission.core.PermissionUtils

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseSpeakActivity(), ContentListener, PartsListener, ProgressListener {

  // Request code for the overlay permission request; onActivityResult matches it to resume a
  // pending start.
  private val permissionRequestCode = 234

  // Same list instance that each PlayListPagerAdapter reads, so showPlayList refills it in place
  // and only notifies the adapter.
  private val playList = mutableListOf<CharSequence>()
  // Full panel height measured on first layout and used as the expand target; it stays 0 until
  // then.
  private var methodsHeight: Int = 0
  // Kept so applyMethodsVisibility can end a running animation before starting another.
  private var methodsAnimator: ValueAnimator? = null

  // Text waiting to be spoken across a permission request; null starts the service without text.
  private var pendingText: String? = null
  private var contentAdapter: PlayListPagerAdapter? = null
  // Every write to PREF_SHOW_METHODS, from the toggle or from content changes, animates the panel
  // to the stored value; registered in setupListeners and unregistered in onDestroy.
  private val prefListener = object : PrefUtils.OnPrefChangeListener {
    override fun onPrefChanged(prefKey: String, pref: SharedPreferences) {
      val visible = PrefUtils.getBoolean(this@MainActivity, "PREF_SHOW_METHODS", true)
      applyMethodsVisibility(visible, true)
    }
  }

  private var showcaseView: FancyShowCaseView? = null
  private var runningSubscription: Disposable? = null

  // The rating prompt and banner run only until the user accepts the rating dialog, after which
  // the banner is hidden.
  private fun setupAds() {
    if (!PrefUtils.getBoolean(this, "HAS_COMMENT", false)) {
      showCommentDialog()
      AdsManager.getInstance().loadBanner(adView)
    } else {
      adView.visibility = View.GONE
    }
  }

  // Resets the pager to an empty list behind a new adapter; the list argument is used only for the
  // count in the label.
  private fun setupPlayList(list: List<CharSequence> = emptyList(), currentIndex: Int = 0) {
    playList.clear()
    contentAdapter = PlayListPagerAdapter(playList, supportFragmentManager)
    playListLabel.text = getString(R.string.play_list, currentIndex, list.size)
    contentViewPager.clipToPadding = false
    // Side padding with clipToPadding off lets neighbouring pages show at both edges.
    val offset = resources.getDimensionPixelSize(R.dimen.pager_offset_size)
    contentViewPager.setPadding(offset, 0, offset, 0)
    contentViewPager.adapter = contentAdapter
    contentViewPager.setCurrentItem(currentIndex, false)
  }

  private fun setupListeners() {
    PrefUtils.registerListener(this, "PREF_SHOW_METHODS", prefListener)

    // The panel height is only known after layout, so this runs once, removes itself, and sets the
    // stored state without animation.
    val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        methodsLay.viewTreeObserver.removeOnGlobalLayoutListener(this)
        methodsHeight = methodsLay.measuredHeight
        val visible = PrefUtils.getBoolean(this@MainActivity, "PREF_SHOW_METHODS", true)
        applyMethodsVisibility(visible, false)
      }
    }
    methodsLay.viewTreeObserver.addOnGlobalLayoutListener(listener)

    // The click only flips the preference; prefListener then performs the change.
    speakMethods.setOnClickListener {
      val visible = PrefUtils.getBoolean(this@MainActivity, "PREF_SHOW_METHODS", true)
      PrefUtils.putBoolean(this@MainActivity, "PREF_SHOW_METHODS", !visible)
    }

    // Each sample step speaks its own label text.
    step_1_1.setOnClickListener {
      speakText(step_1_1.text)
    }

    step_1_2.setOnClickListener {
      speakText(step_1_2.text)
    }

    step_1_3.setOnClickListener {
      speakText(step_1_3.text)
    }
  }

  // Expanded shows the icon at 0 degrees, collapsed at 180, and animated changes take 300 ms.
  private fun applyMethodsVisibility(visible: Boolean, animated: Boolean) {
    // A running animation is ended first, so the height it sets decides the state. A height of 0
    // counts as collapsed.
    methodsAnimator?.end()
    // Any nonzero height counts as expanded. For example, height 0 with visible true gives true ==
    // true and expands, while visible false returns.
    val shouldExpand = methodsLay.layoutParams.height == 0
    if (shouldExpand != visible) {  // already in the requested state
      return
    }
    if (visible) {
      if (!animated) {
        speakMethodsIcon.rotation = 0f
        methodsLay.layoutParams.also {
          it.height = methodsHeight
          methodsLay.layoutParams = it
        }
      } else {
        speakMethodsIcon.animate().rotation(0f).setDuration(300).start()
        // layoutParams is reassigned each frame so the view lays out again at the new height.
        ValueAnimator.ofInt(0, methodsHeight).apply {
          addUpdateListener {
            methodsLay.layoutParams.also { params ->
              params.height = it.animatedValue as Int
              methodsLay.layoutParams = params
            }
          }
          duration = 300
        }.also { methodsAnimator = it }.start()
      }
    } else {
      if (!animated) {
        speakMethodsIcon.rotation = 180f
        methodsLay.layoutParams.also {
          it.height = 0
          methodsLay.layoutParams = it
        }
      } else {
        speakMethodsIcon.animate().rotation(180f).setDuration(300).start()
        // Mirrors the expand case, shrinking from the measured height to 0.
        ValueAnimator.ofInt(methodsHeight, 0).apply {
          addUpdateListener {
            methodsLay.layoutParams.also { params ->
              params.height = it.animatedValue as Int
              methodsLay.layoutParams = params
            }
          }
          duration = 300
        }.also { methodsAnimator = it }.start()
      }
    }
  }

  // The text is stored before the permission check so a permission detour does not lose it.
  private fun speakText(text: CharSequence) {
    pendingText = text.toString()
    if (!hasPermission()) {
      requestPermission()
    } else {
      startFloatingService(pendingText)
    }
  }

  private fun hasPermission(): Boolean {
    return PermissionUtils.hasPermission(this)
  }

  private fun unregisterPrefListener() {
    PrefUtils.unregisterListener(this, prefListener)
  }

  @SuppressLint("InlinedApi")
  private fun requestPermission() {
    // The check is repeated so a call while permission is already granted shows no toast or
    // request.
    if (!hasPermission()) {
      Toast.makeText(this, R.string.please_give_permission, Toast.LENGTH_SHORT).show()
      PermissionUtils.requestPermission(this, permissionRequestCode)
    }
  }

  private fun subscribeServiceState() {
    // The button label set here is what the btnAction click handler compares to choose start or
    // stop; a true value binds the service so controller callbacks follow.
    runningSubscription = SpeakFloatingService.runningSubject
        .subscribe { isRunning ->
          if (isRunning) {
            btnAction.setText(R.string.end_service)
            bindFloatingService()
          } else {
            btnAction.setText(R.string.start_service)
          }
        }
  }

  private fun showInterstitialAd() {
    // Shows an interstitial at most once every 300000 ms (5 minutes). A missing timestamp reads as
    // 0, so the first call shows one; a call 4 minutes after the last is skipped.
    if ((System.currentTimeMillis() - PrefUtils.getLong(this, "ADS_LAST_TIME_STAMP", 0)) > 300000) {
      AdsManager.getInstance().showInterstitial(this)
      PrefUtils.putLong(this, "ADS_LAST_TIME_STAMP", System.currentTimeMillis())
    }
  }

  private fun showCommentDialog() {
    // The first call only records the time. Later calls prompt once more than 86400000 ms (24
    // hours) have passed. Decline restarts the wait, and accepting sets HAS_COMMENT, which ends
    // prompts and the banner.
    if (!PrefUtils.contains(this, "COMMENT_LAST_TIME_STAMP")) {
      PrefUtils.putLong(this, "COMMENT_LAST_TIME_STAMP", System.currentTimeMillis())
    } else {
      val lastTimeStamp = PrefUtils.getLong(this, "COMMENT_LAST_TIME_STAMP", System.currentTimeMillis())
      val now = System.currentTimeMillis()
      if ((now - lastTimeStamp) > 86400000) {
        AlertDialog.Builder(this).also { builder ->
          builder.setMessage(getString(R.string.do_u_like_the_app_disable_ad))
          builder.setNegativeButton(
              getString(R.string.decline)
          ) { dialog, _ ->
            PrefUtils.putLong(this@MainActivity, "COMMENT_LAST_TIME_STAMP", System.currentTimeMillis())
            dialog.dismiss()
          }
          builder.setPositiveButton(
              getString(R.string.go_comment)
          ) { dialog, _ ->
            PrefUtils.putBoolean(this@MainActivity, "HAS_COMMENT", true)
            dialog.dismiss()
            MarketUtils.openRating(this@MainActivity)
          }
        }.show()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    btnAction.setOnClickListener {
      if (!hasPermission()) {
        requestPermission()
      } else {
        // The label stands in for the service state: the start_service text means the service is
        // not running.
        if (btnAction.text == getString(R.string.start_service)) {
          startFloatingService()
        } else {
          stopFloatingService()
        }
      }
    }

    // Optional start when the activity opens, without text.
    if (PrefUtils.getBoolean(this, "PREF_AUTO_START", false)) {
      startFloatingService()
    }

    setupListeners()

    setupPlayList()

    setupAds()

    // On API 23 and later, text selected in another app arrives as EXTRA_PROCESS_TEXT; it is
    // spoken and the activity closes without staying on screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      pendingText = intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT)
      if (!TextUtils.isEmpty(pendingText)) {
        startFloatingService(pendingText)
        finish()
      }
    }
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // Shortcuts are handled on API 25 and later. The extra is removed so a later focus gain does
    // not replay it; launchAndPlay speaks the clipboard text.
    if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      intent.getStringExtra("shortcutType")?.let {
        if (it == "launchAndPlay") {
          startFloatingService(ClipKtx.getText(this).toString())
        } else if (it == "launch") {
          startFloatingService()
        }
        intent.removeExtra("shortcutType")
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Back from the permission screen, the pending text is spoken if permission is now granted.
    if (requestCode == permissionRequestCode) {
      if (hasPermission()) {
        startFloatingService(pendingText)
      }
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.main_menu, menu)
    // Posted so the settings menu item view exists when the showcase looks it up; showOnce, keyed
    // by that id string, limits it to one display.
    Handler().post {
      val builder = FancyShowCaseView.Builder(this)
      builder.focusOn(findViewById<View>(R.id.settings))
      builder.enableAutoTextPosition()
      builder.closeOnTouch(true)
      builder.fitSystemWindows(false)
      builder.showOnce(R.id.settings.toString())
      builder.titleStyle(0, Gravity.CENTER)
      builder.title(getString(R.string.settings_showcase))
      showcaseView = builder.build()

      showcaseView?.show()
    }

    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.settings -> {
        // Opening settings also dismisses the showcase.
        showcaseView?.hide()
        startActivity(Intent(this, SettingsActivity::class.java))
        return true
      }
      R.id.action_more_app -> {
        MarketUtils.openMoreApps(this)
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onResume() {
    super.onResume()
  }

  override fun prepareSpeech() {
    showInterstitialAd()
  }

  override fun stopFloatingService() {
    super.stopFloatingService()
    // After stopping, the pager returns to an empty list.
    setupPlayList()
  }

  override fun onStart() {
    super.onStart()
    // The subscription, and the binding it triggers, lasts only from onStart to onStop.
    subscribeServiceState()
  }

  override fun onStop() {
    super.onStop()
    disposeSubscription()
  }

  private fun disposeSubscription() {
    // Unbinding here stops controller callbacks while the activity is not visible.
    runningSubscription?.dispose()
    unbindFloatingService()
  }

  override fun onDestroy() {
    super.onDestroy()
    unregisterPrefListener()
  }

  // On bind, all three listener types are registered, and the pager shows the current parts at the
  // first index of the current range.
  override fun onControllerBound(controller: SpeakController) {
    controller.addContentListener(this@MainActivity)
    controller.addStateListener(this@MainActivity)
    controller.addProgressListener(this@MainActivity)
    showPlayList(controller.getTextParts().orEmpty(), controller.currentRange.first)
  }

  override fun onControllerUnbound(controller: SpeakController?) {
    controller?.removeContentListener(this@MainActivity)
    controller?.removeStateListener(this@MainActivity)
    controller?.removeProgressListener(this@MainActivity)
  }

  override fun onContentChanged(list: List<CharSequence>) {
    val currentIndex = speakController?.currentRange?.first ?: 0
    showPlayList(list, currentIndex)
    // New content collapses the methods panel, since writing the preference triggers prefListener.
    PrefUtils.putBoolean(this@MainActivity, "PREF_SHOW_METHODS", false)
  }

  override fun onPartsChanged(textParts: List<CharSequence>, sentences: List<CharSequence>, currentRange: Pair<Int, Int>) {
    showPlayList(textParts, currentRange.first)
    PrefUtils.putBoolean(this@MainActivity, "PREF_SHOW_METHODS", false)
  }

  override fun onProgress(
      textCountByPartList: List<Int>,
      percent: Int,
      startIndex: Int,
      endIndex: Int
  ) {
    // Without a bound controller there is no play index and nothing is forwarded; the loop stops
    // at the first matching page.
    val playIndex = speakController?.currentRange?.first
        ?: return
    // only the page showing the current play item receives the progress
    supportFragmentManager.fragments.forEach {
      if (it is TextCountListener && it.arguments?.getInt("ARG_FRAGMENT_INDEX", -1) == playIndex) {
        it.updateTextCounts(textCountByPartList, startIndex, endIndex)
        return
      }
    }
  }

  // A non-empty list replaces the pager content and scrolls to the item; the label is 1-based, so
  // index 2 of 5 shows 3 of 5. An empty list rebuilds the pager through setupPlayList.
  private fun showPlayList(list: List<CharSequence>, currentIndex: Int) {
    if (list.isNotEmpty()) {
      playListLabel.text = getString(R.string.play_list, currentIndex + 1, list.size)
      playList.clear()
      playList.addAll(list)
      contentAdapter?.notifyDataSetChanged()
      contentViewPager.setCurrentItem(currentIndex, true)
    } else {
      setupPlayList(list, currentIndex)
    }
  }
}

/*
 * Sets up process-wide services when the app starts. It turns off debug mode, enables vector
 * resources, starts ads with ids read from resources and initialises the speech synthesizer
 * utility. Last, it registers itself with the process lifecycle so that foregroundSubject follows
 * whether the app is visible.
 */
package com.dalnotro.voicetext

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication

import com.dalnotro.voicetext.player.SynthesizerFactory

import io.reactivex.subjects.BehaviorSubject

import lib.common.ads.AdsConfig
import lib.common.ads.AdsManager
import lib.common.base.utils.AppTools

class MyApplication : MultiDexApplication(), LifecycleObserver {

    // Emits true while the app is in the foreground, false once it goes to the background.
    val foregroundSubject = BehaviorSubject.create<Boolean>()

    /**
     * ProcessLifecycleOwner sends ON_STOP only after the last activity stops, and after a short
     * delay.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        foregroundSubject.onNext(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        foregroundSubject.onNext(true)
    }

    override fun onCreate() {
        super.onCreate()
        AppTools.setDebug(false)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        AdsManager.init(this, object : AdsConfig {
            // Test device ids come from a string-array resource.
            override fun testDevices(): Array<String> = resources.getStringArray(R.array.admob_test_devices)
            override fun interstitialId(): String = getString(R.string.interstitialId)
            override fun appId(): String = getString(R.string.appId)
        })
        SynthesizerFactory.initUtility(this)
        // No ON_START has happened yet at this point, so foregroundSubject holds no value and new
        // subscribers get nothing until the first activity starts.
        ProcessLifecycleOwner.get().apply { lifecycle.addObserver(this@MyApplication) }
    }
}

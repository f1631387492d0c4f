package com.dalnotro.voicetext

import android.app.NotificationManager
import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.dalnotro.voicetext.player.SpeakFloatingService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Android's part, which Robolectric records but does not do: the user's overlay grant, running the
 * service that the app starts, binds or stops, and the main looper while the app's background work
 * goes on.
 */
object AndroidHost {

    var service: ServiceController<SpeakFloatingService>? = null
        private set
    private var startId = 0

    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Creates the manifest's content providers, as Android does when the app starts. */
    fun installProviders() {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach { Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>) }
    }

    /**
     * Android runs each start of the app in a new process. Robolectric keeps the libraries' static
     * state from test to test, so lifecycle-process is set back to a new process's state.
     */
    fun endProcess() {
        stopService()
        val dispatcher = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized")
        (dispatcher.apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        val owner = ProcessLifecycleOwner.get()
        mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true,
            "mRegistry" to LifecycleRegistry(owner)).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
    }

    fun grantOverlay(granted: Boolean = true) = ShadowSettings.setCanDrawOverlays(granted)

    fun runServices() {
        val shadow = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = shadow.nextStartedService ?: break
            // Robolectric records bindService as a start too. Only the app's binding intent has
            // no extras, and a binding (flags 0) neither starts nor commands the service.
            if (intent.extras == null) {
                continue
            }
            val controller = service ?: Robolectric.buildService(SpeakFloatingService::class.java, intent).also {
                // Bindings made while it runs reach this binder.
                shadow.setComponentNameAndServiceForBindService(intent.component, it.get().onBind(intent))
                service = it
                it.create()
            }
            controller.withIntent(intent).startCommand(0, ++startId)
            if (shadowOf(controller.get()).isStoppedBySelf) {
                stopService()
            }
        }
        while (shadow.nextStoppedService != null) {
            stopService()
        }
    }

    fun stopService() {
        service?.destroy()
        service = null
    }

    /** Runs the main looper, and the services, until the condition holds or the time is up. */
    fun runUntil(seconds: Long = 10, condition: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            runServices()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) {
                return true
            }
            Thread.sleep(5)
        }
        return false
    }

    fun spoken(): List<String> = ShadowLog.getLogsForTag("SpeechSynthesizer").map { it.msg.removePrefix("speaks: ").trim() }

    fun notificationTitle(): CharSequence? {
        val manager = app.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).getNotification(234) ?: return null
        return notification.contentView.apply(app, FrameLayout(app)).findViewById<TextView>(R.id.text).text
    }
}

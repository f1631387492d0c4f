// The views of activity_main by id, as the Android Extensions plugin would make them.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dalnotro.voicetext.R

/**
 * Each getter calls findViewById again on every read, so nothing is cached and it finds only what
 * the activity's current content view holds.
 */
val Activity.btnAction: Button get() = findViewById(R.id.btnAction)
val Activity.adView: ViewGroup get() = findViewById(R.id.adView)
val Activity.playListLabel: TextView get() = findViewById(R.id.playListLabel)
val Activity.contentViewPager: ViewPager get() = findViewById(R.id.contentViewPager)
/**
 * methodsLay is the panel whose height MainScreenTest checks, and speakMethods is the toggle
 * clicked to collapse or open it.
 */
val Activity.methodsLay: View get() = findViewById(R.id.methodsLay)
val Activity.speakMethods: View get() = findViewById(R.id.speakMethods)
val Activity.speakMethodsIcon: View get() = findViewById(R.id.speakMethodsIcon)
/**
 * The step views are tappable texts; MainScreenTest taps step_1_2 to have its text spoken and
 * step_1_1 to check the interstitial timing.
 */
val Activity.step_1_1: TextView get() = findViewById(R.id.step_1_1)
val Activity.step_1_2: TextView get() = findViewById(R.id.step_1_2)
val Activity.step_1_3: TextView get() = findViewById(R.id.step_1_3)

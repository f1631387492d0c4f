package com.dalnotro.voicetext

import com.dalnotro.voicetext.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun launches() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("BTN " + a.findViewById<android.widget.Button>(R.id.btnAction).text)
    }
}

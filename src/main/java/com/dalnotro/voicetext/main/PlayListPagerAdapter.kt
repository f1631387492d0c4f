/*
 * Builds one SpeakContentFragment page for each item of the given list, passing its text and index
 * as arguments; MainActivity matches that index to route progress. Only the current page reaches
 * the resumed state.
 */
package com.dalnotro.voicetext.main

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class PlayListPagerAdapter(private val speakContentList: List<CharSequence>, fragmentManager: FragmentManager)
  : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

  override fun getCount(): Int = speakContentList.size

  override fun getItem(position: Int): Fragment {
    return SpeakContentFragment().also {
      val bundle = Bundle()
      bundle.putCharSequence("ARG_SPEAK_CONTENT", speakContentList[position])
      bundle.putInt("ARG_FRAGMENT_INDEX", position)
      it.arguments = bundle
    }
  }
}

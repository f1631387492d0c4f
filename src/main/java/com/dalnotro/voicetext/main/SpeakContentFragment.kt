/*
 * Shows one part of the spoken text in a scrollable TextView and highlights the range being
 * spoken. onViewCreated reads the text and part index from the arguments, and a tap asks a hosting
 * MainActivity's speakController to play that part. updateTextCounts rewrites the text with a
 * single red span.
 */
package com.dalnotro.voicetext.main

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dalnotro.voicetext.R

class SpeakContentFragment : Fragment(), TextCountListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val content: CharSequence? = arguments?.getCharSequence("ARG_SPEAK_CONTENT")
        // Bundle.getInt returns 0 for a missing key, so index is null only when the fragment has
        // no arguments.
        val index: Int? = arguments?.getInt("ARG_FRAGMENT_INDEX")

        view.findViewById<TextView>(R.id.speakContent).movementMethod = ScrollingMovementMethod()
        view.findViewById<TextView>(R.id.speakContent).setText(content)
        view.findViewById<TextView>(R.id.speakContent).setOnClickListener {
            if (index != null) {
                if (context is MainActivity) {
                    (context as MainActivity).speakController?.playPart(index)
                }
            }
        }
    }

    override fun updateTextCounts(textCountByPartList: List<Int>, start: Int, end: Int) {
        // Skips updates while the fragment is not attached to an activity.
        if (!isAdded) {
            return
        }
        // Offsets are shifted by the total of textCountByPartList; for counts [10, 20], start 3
        // and end 7, the span covers 33 to 37.
        val spanStart = start + textCountByPartList.sum()
        val spanEnd = end + textCountByPartList.sum()
        val spannable = SpannableString(view?.findViewById<TextView>(R.id.speakContent)?.text)
        // All earlier color spans are dropped so that only one range is highlighted.
        val spans: Array<ForegroundColorSpan> = spannable.getSpans(0, view?.findViewById<TextView>(R.id.speakContent)!!.text.length, ForegroundColorSpan::class.java)
        for (span in spans) {
            spannable.removeSpan(span)
        }
        // Returning here leaves the TextView as it was, since the spans were removed only from the
        // copy.
        if (spannable.length < spanEnd) {
            return // range exceeds the text
        }
        spannable.setSpan(ForegroundColorSpan(Color.RED), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        view?.findViewById<TextView>(R.id.speakContent)?.text = spannable
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_speak_content, container, false)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Pages implement this to receive text counts and the current start and end index.
 */
package com.dalnotro.voicetext.main

interface TextCountListener {

  fun updateTextCounts(textCountByPartList: List<Int>, startIndex: Int, endIndex: Int)
}

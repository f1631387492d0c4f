// Stand-in for the cloud speech SDK (a cloud service not rebuilt here): the process-wide entry
// point. It reaches no server, so it keeps none of the parameters it is given.
package com.iflytek.cloud

import android.content.Context

class SpeechUtility private constructor() {

    companion object {
        private var utility: SpeechUtility? = null

        fun createUtility(context: Context, params: String): SpeechUtility {
            return SpeechUtility().also { utility = it }
        }

        fun getUtility(): SpeechUtility? = utility
    }
}

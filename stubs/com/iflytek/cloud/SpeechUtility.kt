// Stand-in for the cloud speech SDK (a cloud service not rebuilt here): the process-wide entry
// point. It keeps the parameters it is given and reaches no server.
package com.iflytek.cloud

import android.content.Context

class SpeechUtility private constructor(val params: String) {

    companion object {
        private var utility: SpeechUtility? = null

        fun createUtility(context: Context, params: String): SpeechUtility {
            return SpeechUtility(params).also { utility = it }
        }

        fun getUtility(): SpeechUtility? = utility
    }
}

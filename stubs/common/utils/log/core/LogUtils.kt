// Stand-in for the maker's log library (not served by any registry): android.util.Log.
package common.utils.log.core

import android.util.Log

object LogUtils {

    fun log(message: Any?) {
        if (message is Throwable) {
            Log.w("LogUtils", message)
        } else {
            Log.d("LogUtils", message.toString())
        }
    }

    fun logWithTag(tag: String, message: String) {
        Log.d(tag, message)
    }
}

// Stand-in for the maker's ad library (not served by any registry): no ad network, no ad is
// shown; each request is only logged.
package lib.common.ads

import android.app.Activity
import android.app.Application
import android.util.Log
import android.view.ViewGroup

class AdsManager private constructor(private val config: AdsConfig) {

    fun loadBanner(container: ViewGroup) {
        Log.i(TAG, "banner for app ${config.appId()} in $container: no ad network")
    }

    fun showInterstitial(activity: Activity) {
        Log.i(TAG, "interstitial ${config.interstitialId()} over $activity: no ad network")
    }

    companion object {
        private const val TAG = "AdsManager"
        private var instance: AdsManager? = null

        fun init(application: Application, config: AdsConfig) {
            instance = AdsManager(config)
        }

        fun getInstance(): AdsManager = instance!!
    }
}

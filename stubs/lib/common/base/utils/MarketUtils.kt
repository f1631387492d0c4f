// Stand-in for the maker's common library (not served by any registry): opens the app market.
package lib.common.base.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object MarketUtils {

    fun openRating(activity: Activity) = open(activity, "market://details?id=" + activity.packageName)

    fun openMoreApps(activity: Activity) = open(activity, "market://search?q=pub:dalnotro")

    private fun open(activity: Activity, uri: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }
}

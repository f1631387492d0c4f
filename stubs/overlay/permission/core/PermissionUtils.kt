// Stand-in for the overlay-permission library (not served by any registry).
package overlay.permission.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object PermissionUtils {

    fun hasPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    // Opens the system screen where the user lets this app draw over others.
    fun requestPermission(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, requestCode)
    }
}

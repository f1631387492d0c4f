// Stand-in for the maker's common library (not served by any registry): the clipboard's text.
package lib.common.base.utils

import android.content.ClipboardManager
import android.content.Context

object ClipKtx {

    fun getText(context: Context): String {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        if (clip == null || clip.itemCount == 0) {
            return ""
        }
        return clip.getItemAt(0).coerceToText(context).toString()
    }
}

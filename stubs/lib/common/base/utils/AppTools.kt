// Stand-in for the maker's common library (not served by any registry): app-wide settings.
package lib.common.base.utils

object AppTools {

    private var debug = false

    // The last clipboard text read through GetClipTextActivity.
    private var clipString: String? = null

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun setClipString(text: String?) {
        clipString = text
    }
}

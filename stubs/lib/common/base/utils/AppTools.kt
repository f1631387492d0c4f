// Stand-in for the maker's common library (not served by any registry): app-wide settings. Nothing
// in this app reads them back, so the stand-in keeps none.
package lib.common.base.utils

object AppTools {

    fun setDebug(debug: Boolean) {}

    fun setClipString(text: String?) {}
}

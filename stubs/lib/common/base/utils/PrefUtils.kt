// Stand-in for the maker's common library (not served by any registry): preferences helper over
// the default SharedPreferences.
package lib.common.base.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PrefUtils {

    interface OnPrefChangeListener {
        fun onPrefChanged(prefKey: String, pref: SharedPreferences)
    }

    // SharedPreferences keeps its listeners weakly, so they are held here until unregistered.
    private val listeners = mutableMapOf<OnPrefChangeListener, SharedPreferences.OnSharedPreferenceChangeListener>()

    private fun prefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getInt(context: Context, key: String, default: Int): Int = prefs(context).getInt(key, default)

    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    fun getLong(context: Context, key: String, default: Long): Long = prefs(context).getLong(key, default)

    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()

    fun getBoolean(context: Context, key: String, default: Boolean): Boolean = prefs(context).getBoolean(key, default)

    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    fun contains(context: Context, key: String): Boolean = prefs(context).contains(key)

    fun registerListener(context: Context, key: String, listener: OnPrefChangeListener) {
        val wrapper = SharedPreferences.OnSharedPreferenceChangeListener { pref, changedKey ->
            if (changedKey == key) {
                listener.onPrefChanged(changedKey, pref)
            }
        }
        listeners[listener] = wrapper
        prefs(context).registerOnSharedPreferenceChangeListener(wrapper)
    }

    fun unregisterListener(context: Context, listener: OnPrefChangeListener) {
        listeners.remove(listener)?.let { prefs(context).unregisterOnSharedPreferenceChangeListener(it) }
    }
}

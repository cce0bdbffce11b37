/*
 * Stores and reads single Boolean, Int and String settings in one private preferences file; writes
 * go through apply, and a missing key reads as false, 0 or null.
 */
package com.gm.scan.onedot.util

import android.content.Context
import com.gm.scan.onedot.MyApplication

/** The app's small settings, kept in shared preferences. */
object DotMmkvUtil {
    /**
     * Looked up again on every access, and throws if the application instance is still null.
     */
    private val prefs get() = MyApplication.instance!!.getSharedPreferences("dot_settings", Context.MODE_PRIVATE)

    @JvmStatic
    fun set(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun set(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    @JvmStatic
    fun set(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    @JvmStatic
    fun getBooleanNew(key: String): Boolean = prefs.getBoolean(key, false)

    @JvmStatic
    fun getInt(key: String): Int = prefs.getInt(key, 0)

    @JvmStatic
    fun getString(key: String): String? = prefs.getString(key, null)
}

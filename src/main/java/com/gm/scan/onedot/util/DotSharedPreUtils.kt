/*
 * Keeps lists as Gson JSON strings under keys in one private preferences file, reached through a
 * single lazily created instance; reading a missing key gives a new empty list.
 */
package com.gm.scan.onedot.util

import android.content.Context
import com.gm.scan.onedot.MyApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Lists kept as JSON in shared preferences. */
class DotSharedPreUtils private constructor() {
    val prefs = MyApplication.instance!!.getSharedPreferences("dot_lists", Context.MODE_PRIVATE)

    /**
     * Inline with a reified type, so the TypeToken carries the real element type at each call
     * site.
     */
    inline fun <reified T> getDataList(key: String): MutableList<T> =
        prefs.getString(key, null)?.let { Gson().fromJson<MutableList<T>>(it, object : TypeToken<MutableList<T>>() {}.type) } ?: ArrayList()

    fun <T> setDataList(key: String, list: MutableList<T>) = prefs.edit().putString(key, Gson().toJson(list)).apply()

    companion object {
        private val shared by lazy { DotSharedPreUtils() }

        @JvmStatic
        fun getInstance() = shared
    }
}

// Stand-in for AndroidAutoSize's log helper, which no registry here serves: it writes to logcat.
package me.jessyan.autosize.utils

import android.util.Log

object LogUtils {
    @JvmStatic
    fun e(message: String?) {
        Log.e("AndroidAutoSize", message ?: "null")
    }
}

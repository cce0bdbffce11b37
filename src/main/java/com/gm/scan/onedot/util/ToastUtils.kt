/*
 * Shows short or long toasts with the application instance as context, so callers pass none.
 */
package com.gm.scan.onedot.util

import android.widget.Toast
import com.gm.scan.onedot.MyApplication

object ToastUtils {
    @JvmStatic
    fun showShort(text: String) = Toast.makeText(MyApplication.instance, text, Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun showLong(text: String) = Toast.makeText(MyApplication.instance, text, Toast.LENGTH_LONG).show()
}

/*
 * Reads the installed version name of this app, or empty text when it has none.
 */
package com.gm.scan.onedot.util

import com.gm.scan.onedot.MyApplication

object DotAppUtils {
    @JvmStatic
    fun getAppVersionName(): String {
        val app = MyApplication.instance!!
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }
}

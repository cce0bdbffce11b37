/*
 * A progress dialog that the user cannot dismiss; the caller must close it when the effect request
 * ends.
 */
package com.gm.scan.onedot.ui.huoshan.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.gm.scan.onedot.R

/** Shown while an effect is being made. */
class DotLoadingDialog(activity: Activity) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress)
        findViewById<TextView>(R.id.tv_progress).text = "正在生成..."
        // Back presses and outside taps are ignored, so only dismiss() closes it.
        setCancelable(false)
    }
}

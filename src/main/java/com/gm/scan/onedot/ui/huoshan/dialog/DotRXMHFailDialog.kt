/*
 * Fills the shared tip layout with a failure title, a hint to try another photo and a confirm
 * button.
 */
package com.gm.scan.onedot.ui.huoshan.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.gm.scan.onedot.R

/** Tells that the effect could not be made. */
class DotRXMHFailDialog(activity: Activity) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_tip)
        findViewById<TextView>(R.id.tv_tip_title).text = "生成失败"
        findViewById<TextView>(R.id.tv_tip_content).text = "图像生成失败，请换一张照片再试"
        findViewById<TextView>(R.id.tv_tip_confirm).apply {
            text = "知道了"
            // The confirm button only closes the dialog; nothing is reported back to the caller.
            setOnClickListener { dismiss() }
        }
    }
}

/*
 * Shows a tip dialog with two buttons, whose texts come from the constructor and can be changed
 * later. Clicks reach the caller through the DotTipLisenter given to the primary constructor, an
 * OnClickListen set afterwards, or both. The shorter constructors pass no DotTipLisenter and label
 * the buttons 取消 and 确定. Each button dismisses the dialog before it calls back.
 */
package com.gm.scan.onedot.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.gm.scan.onedot.R

/** A title, a message and cancel/confirm buttons. */
class DotCommonTipDialog(
    activity: Activity,
    private var listener: DotTipLisenter?,
    private var title: String,
    private var content: String,
    private val cancelText: String,
    private val confirmText: String
) : Dialog(activity) {
    interface OnClickListen {
        fun onClickConfrim()
    }

    private var confirmListen: OnClickListen? = null

    constructor(activity: Activity, title: String, content: String) : this(activity, null, title, content, "取消", "确定")

    /** [cancelable] also lets a touch outside or the back key close the dialog. */
    constructor(activity: Activity, title: String, content: String, cancelable: Boolean) :
        this(activity, null, title, content, "取消", "确定") {
        setCancelable(cancelable)
    }

    fun setConfirmListen(listen: OnClickListen) {
        confirmListen = listen
    }

    /**
     * Before onCreate the view does not exist yet, so only the stored value changes, and onCreate
     * shows it.
     */
    fun setTitle(title: String) {
        this.title = title
        findViewById<TextView>(R.id.tv_tip_title)?.text = title
    }

    /** Sets the message. */
    fun setType(content: String) {
        this.content = content
        findViewById<TextView>(R.id.tv_tip_content)?.text = content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_tip)
        // Shows the title and message stored by the constructor or by earlier setTitle and setType
        // calls.
        setTitle(title)
        setType(content)
        findViewById<TextView>(R.id.tv_tip_cancel).apply {
            text = cancelText
            // Cancel reaches only the DotTipLisenter, since OnClickListen has no cancel callback.
            setOnClickListener { dismiss(); listener?.cancel() }
        }
        findViewById<TextView>(R.id.tv_tip_confirm).apply {
            text = confirmText
            // Both listeners are called, DotTipLisenter first, so a caller may use either one.
            setOnClickListener(View.OnClickListener {
                dismiss()
                listener?.confirm()
                confirmListen?.onClickConfrim()
            })
        }
    }
}

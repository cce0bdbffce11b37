/*
 * Shows a titled text field with cancel and confirm buttons, and on confirm hands the trimmed text
 * to the caller. Title, hint and content are kept in fields, so setContent works before or after
 * the view exists, and onCreate applies them once the layout is set. Callers can listen through
 * the public confirmListen, through a ClickListener set with setConfirmListen, or both.
 */
package com.gm.scan.onedot.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.gm.scan.onedot.R

/** A title and one line of text to enter, with cancel/confirm buttons. */
class EditContentDialog(activity: Activity, private var title: String, private var hint: String?, private var content: String?) :
    Dialog(activity) {
    interface OnClickListen {
        fun onClickConfrim(content: String)
    }

    interface ClickListener {
        fun onConfirm(bean: Any?, content: String)
    }

    var confirmListen: OnClickListen? = null
    private var clickListener: ClickListener? = null

    /**
     * Starts with an empty field.
     */
    constructor(activity: Activity, title: String, hint: String) : this(activity, title, hint, "")

    fun setConfirmListen(listener: ClickListener) {
        clickListener = listener
    }

    fun setContent(title: String, hint: String?, content: String?) {
        this.title = title
        this.hint = hint
        this.content = content
        findViewById<TextView>(R.id.tv_edit_title)?.text = title
        findViewById<EditText>(R.id.et_content)?.apply {
            this.hint = hint
            setText(content)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_content)
        setContent(title, hint, content)
        findViewById<TextView>(R.id.tv_edit_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_edit_confirm).setOnClickListener {
            // Leading and trailing spaces are removed, so input of only spaces confirms as an
            // empty string.
            val text = findViewById<EditText>(R.id.et_content).text.toString().trim()
            dismiss()
            confirmListen?.onClickConfrim(text)
            // This dialog always passes null as the bean.
            clickListener?.onConfirm(null, text)
        }
    }
}

/*
 * Asks for one line of text in a DialogFragment that reuses the edit-content layout, and on
 * confirm passes the trimmed text to its listener. setContent only stores the texts and
 * onViewCreated applies them. So a change takes effect only if setContent is called before the
 * dialog is shown.
 */
package com.gm.scan.onedot.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.gm.scan.onedot.R

/** Asks for a folder name. */
class MoreFoldDialog(activity: FragmentActivity, private val listener: ClickListener) : DialogFragment() {
    interface ClickListener {
        fun onConfirm(content: String)
    }

    private var title = ""
    private var hint = ""
    private var content = ""

    fun setContent(title: String, hint: String, content: String) {
        this.title = title
        this.hint = hint
        this.content = content
    }

    /**
     * Shows the dialog under the fixed tag moreFoldDialog.
     */
    fun showDialog(manager: FragmentManager) = show(manager, "moreFoldDialog")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_edit_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_edit_title).text = title
        val edit = view.findViewById<EditText>(R.id.et_content)
        edit.hint = hint
        edit.setText(content)
        view.findViewById<TextView>(R.id.tv_edit_cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_edit_confirm).setOnClickListener {
            // Dismisses first, then reports the trimmed text; input of only spaces gives an empty
            // string.
            dismiss()
            listener.onConfirm(edit.text.toString().trim())
        }
    }
}

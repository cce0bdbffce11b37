/*
 * Shows a waiting message that the user cannot cancel. It either names the page being processed or
 * just asks the user to wait. The count is kept in a field, so setProgress can be called before
 * the view exists and onViewCreated still shows the latest value.
 */
package com.gm.scan.onedot.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.gm.scan.onedot.R

/**
 * A waiting dialog. Type 0 counts the pages done ([setProgress]); type 1 only asks to wait.
 */
class ProgressDialog(activity: FragmentActivity, private val type: Int = 0) : DialogFragment() {
    private var progress = 0

    init {
        // Neither the back key nor a touch outside closes it, so the caller must dismiss it.
        isCancelable = false
    }

    fun showDialog(manager: FragmentManager) {
        // isAdded blocks a second show while the fragment is attached, so callers can reuse one
        // instance.
        if (!isAdded) show(manager, "progressDialog")
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        view?.let { show(it) }
    }

    private fun show(view: View) {
        // For example, setProgress(3) shows 正在处理第 3 页; type 1 ignores the count.
        view.findViewById<TextView>(R.id.tv_progress).text = if (type == 1) "请稍后..." else "正在处理第 $progress 页"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = show(view)
}

/*
 * Reacts to the folder delete and update completion tags from the view model by closing the
 * fragment's progress dialog, removing the row at handler.row.position from datas when at level 0,
 * refreshing the count label from datas.size and redrawing the adapter.
 */
package com.gm.scan.onedot.ui.home

import android.widget.TextView
import androidx.lifecycle.Observer
import com.gm.scan.onedot.R

/**
 * @ClassName: FoldUpdateObserver
 */
class FoldUpdateObserver(private val  handler: FoldSaveHandler) : Observer<String> {
    override fun onChanged(s: String?) {
        if (s != null) {
            if (s == "complate_delete_fold" || s == "complate_udapte_fold") {
                if (handler.row.fragment.progressDialog != null) {
                    handler.row.fragment.progressDialog?.dismiss()
                }
                if (handler.row.fragment.level == 0)
                    handler.row.fragment.datas.removeAt(handler.row.position)
                val tv_all = handler.row.fragment.view!!.findViewById<TextView>(R.id.tv_all)
                tv_all.text = "所有文档（" + handler.row.fragment.datas.size + "）"
                handler.row.adapter.notifyDataSetChanged()
            }
        }
    }

}

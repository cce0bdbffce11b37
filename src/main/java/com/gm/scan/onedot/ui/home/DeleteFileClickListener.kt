/*
 * Deletes the checked non-folder entries of whichever list the home screen shows, once the user
 * confirms in a shared tip dialog. At level 0 each entry is deleted through the view model and
 * dropped from datas. At levels 1 and 2 the entry is removed from the nested list, and the parent
 * row's fileDaoBeans JSON is rewritten and saved with updateFile. statusObserver then waits for
 * the view model's completion tag to redraw the adapter, restore the top bar and close the
 * progress dialog.
 */
package com.gm.scan.onedot.ui.home

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.gm.scan.onedot.R
import com.gm.scan.onedot.dialog.DotCommonTipDialog
import com.google.gson.Gson

class DeleteFileClickListener(private val scan : DotHomeFragmentScan) : View.OnClickListener {
    /**
     * Runs for every status value, and any other tag passes through without effect; view!! throws
     * if the fragment has lost its view by the time the status arrives.
     */
    private val statusObserver = Observer<String> { s ->
        if (s != null && (s == "complate_deleta_fifle" || s == "complate_udapte_fifle")) {
            scan.mAdapter.notifyDataSetChanged()
            val ly_top = scan.view!!.findViewById<LinearLayout>(R.id.ly_top)
            ly_top.visibility  = View.VISIBLE
            val ly_buttom_action = scan.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action)
            ly_buttom_action.visibility = View.GONE
            if (scan.progressDialog != null) {
                scan.progressDialog!!.dismiss()
            }
        }
    }

    override fun onClick(view: View?) {
        if (scan.commonTipDialog == null) {
            // The dialog is built once and kept on the fragment, so later clicks reuse it, but the
            // confirm listener is set again on every click so it reads the current level and
            // lists.
            scan.commonTipDialog = DotCommonTipDialog(scan.requireActivity(), "温馨提示", "确定删除该文件吗？", true)
        }
        scan.commonTipDialog!!.setConfirmListen(object : DotCommonTipDialog.OnClickListen { // 刷新数据库
            override fun onClickConfrim() {
                if (scan.getDatas() != null && scan.getDatas().size > 0) {
                    // Walking from the end keeps the indices of entries not yet visited valid as
                    // earlier ones are removed. The flags and indices are those of the list shown
                    // at the current level.
                    for (i in scan.getDatas().indices.reversed()) {
                        if (scan.getDatas()[i].isChoose) {
                            // Checked folders are skipped here and stay in the list.
                            if (scan.getDatas()[i].isFolder) {
                                continue
                            }
                            // The progress dialog opens only when the last index is among the
                            // checked files; for example, with three entries and only index 1
                            // checked, none is shown.
                            if (i == scan.getDatas().size - 1) {
                                scan.showProgressDialog()
                            }
                            if (scan.level == 0) {
                                scan.mViewModel.deleteFile(scan.datas[i], "complate_deleta_fifle")
                                scan.datas.remove(scan.datas[i])
                                val tv_all = scan.view!!.findViewById<TextView>(R.id.tv_all)
                                tv_all.text = "所有文档（" + scan.datas.size + "）"
                            } else if (scan.level == 1) {
                                val gson = Gson()
                                scan.childDatas.remove(scan.childDatas[i])
                                // Level 1 entries exist only as JSON inside datas[positon], so the
                                // whole child list is serialized back after the removal and the
                                // parent row is saved.
                                scan.datas[scan.positon].fileDaoBeans = gson.toJson(scan.childDatas)
                                scan.mViewModel.updateFile(scan.datas[scan.positon], "complate_udapte_fifle")
                            } else if (scan.level == 2) {
                                val gson = Gson()
                                scan.childTwoDatas.remove(scan.childTwoDatas[i])
                                // The grandchild list is written into childDatas[childPositon]
                                // first and childDatas then into datas[positon], so the top-level
                                // row carries both nested changes before updateFile.
                                scan.childDatas[scan.childPositon].fileDaoBeans = gson.toJson(scan.childTwoDatas)
                                scan.datas[scan.positon].fileDaoBeans = gson.toJson(scan.childDatas)
                                scan.mViewModel.updateFile(scan.datas[scan.positon], "complate_udapte_fifle")
                            }
                            // Either status tag refreshes the list, shows ly_top and hides the
                            // bottom action bar.
                            // One observer for this listener: adding it again to the same status
                            // is ignored, so it neither piles up nor replays an earlier status.
                            scan.mViewModel.status.observe(scan, statusObserver)
                        }
                    }
                }
            }
        })
        // show() comes before setType and setTitle, which reset the text each time the reused
        // dialog opens.
        scan.commonTipDialog!!.show()
        scan.commonTipDialog!!.setType("确定删除该文件吗？")
        scan.commonTipDialog!!.setTitle("温馨提示")
    }
}

/*
 * Asks for a folder name in a shared edit dialog and adds a folder entry to the list shown at the
 * current level. At level 0 the folder is inserted as its own row through the view model and
 * appears once its new id is published. At level 1 it is added to childDatas, which is serialized
 * into the parent row's fileDaoBeans and saved with updateFile. Levels other than 0 and 1 add
 * nothing.
 */
package com.gm.scan.onedot.ui.home

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.gm.scan.onedot.R
import com.gm.scan.onedot.dao.FileDaoBean
import com.gm.scan.onedot.dialog.EditContentDialog
import com.google.gson.Gson

class NewFolderClickListener(private val scan : DotHomeFragmentScan )  : View.OnClickListener {
    override fun onClick(view: View?) {
        if (scan.editContentDialog == null)
            // Created once and kept on the fragment; the confirm listener below is reassigned on
            // each click.
            scan.editContentDialog = EditContentDialog(scan.requireActivity(), "新建文件夹", "新建文件夹")
        scan.editContentDialog!!.confirmListen = object : EditContentDialog.OnClickListen {
            @SuppressLint("SuspiciousIndentation")
            override fun onClickConfrim(content: String) {
                if (scan.level == 0) {
                    val photoDaoBean = FileDaoBean()
                    photoDaoBean.isFolder = true
                    photoDaoBean.title = content
                    photoDaoBean.creatTime = System.currentTimeMillis()
                    photoDaoBean.level = 0
                    val staleId = scan.mViewModel.id.value
                    scan.mViewModel.insertFile(photoDaoBean, "complate_insert_flod")
                    // The folder is added to the list only after its inserted id arrives. The Long
                    // id is narrowed to Int. The id held before this insert belongs to an earlier
                    // folder, and the observer leaves once it has added its own folder.
                    scan.mViewModel.id.observe(scan, object : Observer<Long> { override fun onChanged(aLong: Long) {
                        // For example, if id held 7 before the insert, the 7 handed to the new
                        // observer is ignored and the next value, say 8, becomes the folder's id.
                        if (aLong == staleId) return
                        scan.mViewModel.id.removeObserver(this)
                        photoDaoBean.id = aLong.toInt()
                        // When isInvertSord is false the folder is appended; when it is true the
                        // folder goes in at index 0.
                        if (!scan.isInvertSord) {
                            scan.datas.add(photoDaoBean)
                        } else {
                            scan.datas.add(0, photoDaoBean)
                        }
                        val tv_all = scan.view!!.findViewById<TextView>(R.id.tv_all)
                        tv_all.text = "所有文档（" + scan.datas.size + "）"
                        scan.mAdapter.notifyDataSetChanged()
                    }})
                } else if (scan.level == 1) {
                    val bean1 = FileDaoBean()
                    bean1.isFolder = true
                    bean1.title = content
                    bean1.creatTime = System.currentTimeMillis()
                    bean1.level = 1
                    if (!scan.isInvertSord) {
                        scan.childDatas.add(bean1)
                    } else {
                        scan.childDatas.add(0, bean1)
                    }
                    val gson = Gson()
                    scan.datas[scan.positon].fileDaoBeans = gson.toJson(scan.childDatas)
                    // The level-1 folder gets no id of its own; it lives only inside the parent's
                    // JSON, so saving the parent row stores it.
                    scan.mViewModel.updateFile(scan.datas[scan.positon], "complate_update_fold")
                    // The adapter is redrawn only for the complate_update_fold tag.
                    scan.mViewModel.status.observe(scan, Observer<String> { s ->
                        if (s == "complate_update_fold") {
                            scan.mAdapter.notifyDataSetChanged()
                        }
                    })
                }
            }
        }
        scan.editContentDialog!!.show()
        // Called after show() so that the reused dialog's text is reset each time it reopens.
        scan.editContentDialog!!.setContent("新建文件夹", "新建文件夹", "")
    }
}

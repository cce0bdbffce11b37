/*
 * Acts on the choice made in IdentifyTextDialog for DotPhotoPreviewActivity. Choice 0 shows the
 * back tip, 3 and 4 step the image pager, and 1 saves. In edit mode a save just returns the photos
 * with 1009. Otherwise it inserts a FileDaoBean through the activity's view model and waits for
 * its status to report "save_insert" before setting the result and finishing. Both save paths set
 * "isrefresh" in DotMmkvUtil.
 */
package com.gm.scan.onedot.ui.camera

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.gm.scan.onedot.R
import com.gm.scan.onedot.dao.FileDaoBean
import com.gm.scan.onedot.dialog.IdentifyTextDialog
import com.gm.scan.onedot.dialog.ProgressDialog
import com.gm.scan.onedot.util.DotMmkvUtil
import com.google.gson.Gson
import java.util.ArrayList

/**
 * currentType is fixed at construction and only shapes the result of a non-edit save.
 */
class IdentifyTextActionListener(
    private val activity: DotPhotoPreviewActivity,
    private val currentType: Int
) : IdentifyTextDialog.OnSelectActionListener {
    override fun sure(posion: Int) {
        when (posion) {
            0 -> activity.showBackTip()
            1 -> if (activity.photos != null) {
                if (activity.dialog == null) {
                    activity.dialog = ProgressDialog(activity)
                }
                activity.dialog!!.showDialog(activity.supportFragmentManager)
                // Edit mode writes nothing to the database; the dialog shown just above is
                // dismissed at once.
                if (activity.isEdit) {
                    if (activity.dialog != null) {
                        activity.dialog!!.dismiss()
                    }

                    DotMmkvUtil.set("isrefresh", true)
                    val intent = Intent()
                    if (activity.marketPhotos != null) intent.putExtra(
                        "photos",
                        activity.marketPhotos
                    ) else intent.putExtra("photos", activity.photos)

                    activity.setResult(
                        1009,
                        intent
                    )
                    activity.finish()
                } else {
                    activity.updateProgress(0)
                    // The record is saved as a top-level file (isFolder false, level 0) stamped
                    // with the current time; a null cardType is stored as an empty string.
                    val filedao = FileDaoBean()
                    val currentTime = System.currentTimeMillis()
                    filedao.isFolder = false
                    filedao.title = activity.photos!!.title
                    filedao.creatTime = currentTime
                    filedao.level = 0
                    filedao.type = activity.contentType
                    filedao.cardType = if (activity.cardType == null) "" else activity.cardType!!
                    val list: MutableList<String?> = ArrayList()
                    var index = 0
                    // Progress is reported after each copied path, so three paths report 1, 2 and
                    // 3 after the initial 0.
                    for (i in 0 until activity.photos!!.paths!!.size) {
                        list.add(activity.photos!!.paths!![i])
                        index++
                        activity.updateProgress(index)
                    }
                    // The paths are stored as one JSON array string, for example
                    // ["a.jpg","b.jpg"].
                    filedao.images = Gson().toJson(list)
                    // The tag passed here is what the observer below matches on status.
                    activity.mViewModel.insertFile(
                        filedao,
                        "save_insert"
                    )
                    activity.mViewModel.status.observe(activity, Observer { s ->
                        if (s.equals("save_insert")) {
                            if (activity.dialog != null) {
                                activity.dialog!!.dismiss()
                            }
                            DotMmkvUtil.set("isrefresh", true)
                            val intent = Intent()

                            // currentType 1 returns a bare intent; 7 adds marketPhotos or photos
                            // as in edit mode; any other value finishes without setting a result.
                            if (currentType == 1) activity.setResult(
                                999,
                                intent
                            ) else if (currentType == 7) {
                                if (activity.marketPhotos != null) intent.putExtra(
                                    "photos",
                                    activity.marketPhotos
                                ) else intent.putExtra("photos", activity.photos)
                                activity.setResult(999, intent)
                            }
                            activity.finish()
                        }
                    })
                }
            }
            3 -> {
                // Choices 3 and 4 move the pager one page from its current item.
                val pager = activity.findViewById<ViewPager2>(R.id.imgs_viewpager)
                pager.setCurrentItem(pager.currentItem - 1)
            }

            4 -> {
                val pager = activity.findViewById<ViewPager2>(R.id.imgs_viewpager)
                pager.setCurrentItem(pager.currentItem + 1)
            }
        }
    }

}

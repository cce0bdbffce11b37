/*
 * Handles the retake button of DotPhotoPreviewActivity. Inside the block given to loadInter it
 * shows a confirm dialog. On confirm it starts DotCameraNewActivity for result with request code
 * 600, passing contentType, cardType, and isagin and isSelectorqNumber set to 1.
 */
package com.gm.scan.onedot.ui.camera

import android.content.Intent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.gm.scan.onedot.R
import com.gm.scan.onedot.dialog.DotCommonTipDialog
import com.gm.scan.onedot.ext.loadInter

class RetakeClickListener(private val activity: DotPhotoPreviewActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.loadInter {
            // The tip dialog is created once and kept on the activity; each click sets the confirm
            // listener again, replacing the previous one.
            if (activity.commonTipDialog == null) {
                activity.commonTipDialog = DotCommonTipDialog(
                    activity,
                    "重拍替换",
                    "重拍替换将删除当前图片，确定重拍吗？"
                )
            }
            activity.commonTipDialog!!.setConfirmListen(object : DotCommonTipDialog.OnClickListen {
                override fun onClickConfrim() {
                    // Records the page on view in aginIndex, tying the retake to that image.
                    if (activity.photos != null) {
                        val pager = activity.findViewById<ViewPager2>(R.id.imgs_viewpager)
                        activity.aginIndex = pager.currentItem
                    }
                    val intent =
                        Intent(activity, DotCameraNewActivity::class.java)
                            .putExtra("contentType", activity.contentType)
                            .putExtra("isagin", 1)
                            .putExtra("isSelectorqNumber",1)
                            .putExtra("cardType", activity.cardType)
                    activity.startActivityForResult(
                        intent,
                        600
                    )
                }

            })
            activity.commonTipDialog!!.show()
            activity.commonTipDialog!!.setTitle("重拍替换")
            activity.commonTipDialog!!.setType("重拍替换将删除当前图片，确定重拍吗？")
        }


    }

}

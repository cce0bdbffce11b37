/*
 * Handles the confirm action of DotPhotoPreviewActivity by branching on its contentType. Types 0,
 * 2 and 4 hand the photo set back to the caller at once. Types 1 and 7 show a ProgressDialog,
 * initialise OCR through OcrUtilDot and read the first image as the front (1) or back (7) side of
 * an ID card. They then return a new Photo carrying that path, the title and the IdCardRes. Each
 * result is set with 1009 in edit mode and 999 otherwise before finish, and the activity's dialog
 * field is shared with the other handlers that use it.
 */
package com.gm.scan.onedot.ui.camera

import android.content.Intent
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.IDCardParams
import com.gm.scan.onedot.dao.Photo
import com.gm.scan.onedot.dialog.ProgressDialog
import com.gm.scan.onedot.ui.zsscan.IdCardRes
import com.gm.scan.onedot.ui.zsscan.OcrUtilDot
import com.gm.scan.onedot.ui.zsscan.OnOcrResultListen
import com.gm.scan.onedot.ui.zsscan.ZsOcrInit
import com.gm.scan.onedot.util.RxUtils

class ConfirmEventListener(private val activity: DotPhotoPreviewActivity) :
    RxUtils.OnEvent {
    override fun onEventClick() {

        when (activity.contentType) {
            // Types 0, 2 and 4 run identical steps; marketPhotos takes priority over photos for
            // the "photos" extra, so when both are set the caller receives only marketPhotos.
            0 -> {
                val intent = Intent()
                if (activity.marketPhotos != null) intent.putExtra(
                    "photos",
                    activity.marketPhotos
                ) else intent.putExtra("photos", activity.photos)
                // The result code depends only on isEdit: 1009 in edit mode, 999 otherwise.
                if (activity.isEdit) activity.setResult(
                    1009,
                    intent
                ) else activity.setResult(999, intent)
                activity.finish()
            }
            2 -> {
                val intent = Intent()
                if (activity.marketPhotos != null) intent.putExtra(
                    "photos",
                    activity.marketPhotos
                ) else intent.putExtra("photos", activity.photos)
                if (activity.isEdit) activity.setResult(
                    1009,
                    intent
                ) else activity.setResult(999, intent)
                activity.finish()
            }
            4 -> {
                val intent = Intent()
                if (activity.marketPhotos != null) intent.putExtra(
                    "photos",
                    activity.marketPhotos
                ) else intent.putExtra("photos", activity.photos)
                if (activity.isEdit) activity.setResult(
                    1009,
                    intent
                ) else activity.setResult(999, intent)
                activity.finish()
            }
            // Type 1 sends only the first path in photos to OCR; photos, its paths and its title
            // must be non-null or the !! calls throw.
            1 -> {
                // The dialog is created once and kept on the activity, so later confirms reuse the
                // same instance.
                if (activity.dialog == null) {
                    activity.dialog = ProgressDialog(activity)
                }
                activity.dialog!!.showDialog(activity.supportFragmentManager)
                // Counts finished OCR calls for the progress display: 0 is reported before the
                // request and 1 once either callback runs.
                var photoIndex = 0
                activity.updateProgress(0)
                // The ID card request is nested inside initSuccess, so it is sent only after OCR
                // initialisation reports success.
                OcrUtilDot.initOcr(activity, object : ZsOcrInit {
                    override fun initSuccess() {
                        // Built fresh for this request; it holds just the first path, the title
                        // and the recognised IdCardRes, and is returned under "photo" rather than
                        // "photos".
                        val storeDao = Photo()
                        OcrUtilDot.getIdCard(
                            IDCardParams.ID_CARD_SIDE_FRONT,
                            activity.photos!!.paths!![0],
                            object : OnOcrResultListen {
                                override fun onSuccess(idCardRes: IdCardRes?) {
                                    storeDao.paths.add(activity.photos!!.paths!![0])
                                    storeDao.title = activity.photos!!.title!!
                                    storeDao.idcardRes = idCardRes
                                    photoIndex++
                                    activity.updateProgress(photoIndex)
                                    if (activity.dialog != null) {
                                        activity.dialog!!.dismiss()
                                    }
                                    val intent = Intent()
                                    intent.putExtra("photo", storeDao)
                                    if (activity.isEdit) activity.setResult(
                                        1009,
                                        intent
                                    ) else activity.setResult(999, intent)
                                    activity.finish()
                                }

                                // On an OCR error the dialog is dismissed, no result is set and
                                // the activity is not finished.
                                override fun onError(error: OCRError) {
                                    photoIndex++
                                    activity.updateProgress(photoIndex)
                                    if (activity.dialog != null) {
                                        activity.dialog!!.dismiss()
                                    }
                                }
                            }
                        )
                    }

                    override fun initFail() {}
                })
            }
            // Type 7 follows the type 1 flow but asks for ID_CARD_SIDE_BACK, returning the same
            // Photo shape for the back of the card.
            7 -> {
                if (activity.dialog == null) {
                    activity.dialog = ProgressDialog(activity)
                }
                activity.dialog!!.showDialog(activity.supportFragmentManager)
                var photoIndex = 0
                activity.updateProgress(0)
                OcrUtilDot.initOcr(activity, object : ZsOcrInit {
                    override fun initSuccess() {
                        val storeDao = Photo()
                        OcrUtilDot.getIdCard(
                            IDCardParams.ID_CARD_SIDE_BACK,
                            activity.photos!!.paths!![0],
                            object : OnOcrResultListen {
                                override fun onSuccess(idCardRes: IdCardRes?) {
                                    storeDao.paths.add(activity.photos!!.paths!![0])
                                    storeDao.title = activity.photos!!.title!!
                                    storeDao.idcardRes = idCardRes
                                    photoIndex++
                                    activity.updateProgress(photoIndex)
                                    if (activity.dialog != null) {
                                        activity.dialog!!.dismiss()
                                    }
                                    val intent = Intent()
                                    intent.putExtra("photo", storeDao)
                                    if (activity.isEdit) activity.setResult(
                                        1009,
                                        intent
                                    ) else activity.setResult(999, intent)
                                    activity.finish()
                                }

                                override fun onError(error: OCRError) {
                                    photoIndex++
                                    activity.updateProgress(photoIndex)
                                    if (activity.dialog != null) {
                                        activity.dialog!!.dismiss()
                                    }
                                }
                            }
                        )
                    }

                    override fun initFail() {}
                })
            }
        }
    }

}

/*
 * Resets the progress dialog to zero, then initialises OCR with the document listener for type 7
 * or the general listener otherwise. Each click hands that listener a fresh AtomicInteger starting
 * at 0.
 */
package com.gm.scan.onedot.ui.camera

import com.gm.scan.onedot.dialog.ProgressDialog
import com.gm.scan.onedot.ui.zsscan.OcrUtilDot
import com.gm.scan.onedot.util.RxUtils
import java.util.concurrent.atomic.AtomicInteger

/** The recognise-text button: reads every page, as general text (type 1) or a document (type 7). */
class TextEventListener(val activity: DotPhotoPreviewActivity) : RxUtils.OnEvent {
    override fun onEventClick() {
        if (activity.dialog == null) activity.dialog = ProgressDialog(activity)
        activity.dialog!!.showDialog(activity.supportFragmentManager)
        activity.updateProgress(0)
        val index = AtomicInteger()
        OcrUtilDot.initOcr(
            activity,
            if (activity.contentType == 7) DocOcrInitListener(this, index) else GeneralOcrInitListener(this, index)
        )
    }
}

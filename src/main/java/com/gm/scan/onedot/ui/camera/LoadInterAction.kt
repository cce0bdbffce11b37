/*
 * Runs only when the activity's content type is 6. It shows a progress dialog, then compresses the
 * first photo at quality 100, reporting to a callback that holds this action.
 */
package com.gm.scan.onedot.ui.camera

import com.gm.scan.onedot.dialog.ProgressDialog
import compress.image.core.ImageCompressor

class LoadInterAction(val listener: PhotoPreviewEventListener) :
    () -> Unit {

    override fun invoke() {
        val activity = listener.activity
        if (activity.contentType == 6) {
            // The dialog is created once and reused on later invocations.
            if (activity.dialog == null) {
                activity.dialog = ProgressDialog(activity)
            }
            activity.dialog!!.showDialog(activity.supportFragmentManager)
            val builder = ImageCompressor.Builder(activity)
            // Only the first path is compressed, even if several photos exist.
            builder.load(activity.photos!!.paths!![0])
            builder.quality = 100
            builder.listener = LoadInterProgressCallback(this)
            builder.start()
        }
    }
}

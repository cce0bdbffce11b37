package com.gm.scan.onedot.ui.zsscan

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object ShareFileDot {
    /** Hands the files to the system chooser, to send with any app that takes images. */
    @JvmStatic
    fun openFileByApp(activity: Activity, files: MutableList<File>) {
        val uris = files.mapTo(ArrayList<Uri>()) {
            FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", it)
        }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType("image/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }
}

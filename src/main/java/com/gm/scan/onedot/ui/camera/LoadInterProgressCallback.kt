/*
 * Runs once the image compressor has produced a smaller file. OCR initialisation fetches an access
 * token, then the file's bytes go Base64-encoded to the view model's redWine call inside its
 * scope, and the preview's redWineData observer shows the answer. Compression failure and token
 * failure both end in onError, which closes the progress dialog and shows a toast.
 */
package com.gm.scan.onedot.ui.camera

import androidx.lifecycle.viewModelScope
import com.gm.scan.onedot.ui.zsscan.OcrUtilDot
import com.gm.scan.onedot.ui.zsscan.ZsOcrInit
import com.gm.scan.onedot.util.DotBase64Util
import com.gm.scan.onedot.util.ToastUtils
import com.gm.scan.onedot.vm.redWine
import compress.image.core.ImageCompressor
import kotlinx.coroutines.launch
import java.io.File

/** Sends the compressed label picture to wine recognition; the preview shows the answer. */
class LoadInterProgressCallback(private val action: LoadInterAction) : ImageCompressor.Listener {
    override fun onSuccess(file: File) {
        val activity = action.listener.activity
        OcrUtilDot.initOcr(activity, object : ZsOcrInit {
            override fun initSuccess() {
                activity.mViewModel.viewModelScope.launch {
                    activity.mViewModel.redWine(OcrUtilDot.accessToken!!, hashMapOf("image" to DotBase64Util.encode(file.readBytes())))
                }
            }

            override fun initFail() = onError(IllegalStateException("no access token"))
        })
    }

    override fun onError(e: Throwable) {
        action.listener.activity.dialog?.dismiss()
        ToastUtils.showShort("识别失败")
    }
}

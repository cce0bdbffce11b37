/*
 * Receives the outcome of OcrUtilDot.getIdCard, on the main thread.
 */
package com.gm.scan.onedot.ui.zsscan

import com.baidu.ocr.sdk.exception.OCRError

interface OnOcrResultListen {
    fun onSuccess(idCardRes: IdCardRes?)
    fun onError(error: OCRError)
}

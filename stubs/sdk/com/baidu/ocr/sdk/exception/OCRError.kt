// Stand-in for the Baidu OCR SDK's error type, which no registry here serves.
package com.baidu.ocr.sdk.exception

class OCRError(message: String?) : Exception(message)

/*
 * Learns whether OcrUtilDot.initOcr got an access token.
 */
package com.gm.scan.onedot.ui.zsscan

interface ZsOcrInit {
    fun initSuccess()
    fun initFail()
}

// Stand-in for the Baidu OCR SDK's ID-card sides, which no registry here serves.
package com.baidu.ocr.sdk.model

object IDCardParams {
    const val ID_CARD_SIDE_FRONT = "front"
    const val ID_CARD_SIDE_BACK = "back"
}

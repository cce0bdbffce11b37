package com.gm.scan.onedot.bean

/** The general text-recognition answer: one entry a line. */
class SupScanBean(var words_result: List<Words>? = null) {
    class Words(var words: String? = null)
}

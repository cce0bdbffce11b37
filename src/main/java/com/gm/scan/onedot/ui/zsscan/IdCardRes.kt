package com.gm.scan.onedot.ui.zsscan

import java.io.Serializable

/** An ID card's side and the lines read from it. */
class IdCardRes(var side: String? = null, var words: List<String>? = null) : Serializable

package com.gm.scan.onedot.bean

/** The translated picture: its source and translated text. */
class TranslationResponse(var sumSrc: String? = null, var sumDst: String? = null)

package com.gm.scan.onedot.api

import com.gm.scan.onedot.bean.TranslationResponse

/** The picture-translation API answers with an error code and message. */
class TranslationBaseResponse(val error_code: Int = 0, val error_msg: String? = null, val data: TranslationResponse)

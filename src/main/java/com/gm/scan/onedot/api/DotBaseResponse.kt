package com.gm.scan.onedot.api

/** The app's own API answers with a code, a message and the data. */
class DotBaseResponse<T>(val code: Int = 0, val message: String? = null, val data: T)

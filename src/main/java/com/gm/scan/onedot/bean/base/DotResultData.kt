package com.gm.scan.onedot.bean.base

import java.io.IOException

/** The outcome of a request: its data, a failure, or the server's error message. */
abstract class DotResultData<out T> {
    class Success<out T>(val data: T) : DotResultData<T>()
    class Error(val exception: IOException) : DotResultData<Nothing>()
    class ErrorMessage(val message: String?) : DotResultData<Nothing>()
}

package com.gm.scan.onedot.util

import com.gm.scan.onedot.bean.base.DotResultData
import java.io.IOException

/** Runs a request and turns any exception into [DotResultData.Error]. */
suspend fun <T> safeApiCall(call: suspend () -> DotResultData<T>): DotResultData<T> {
    return try {
        call()
    } catch (e: Exception) {
        DotResultData.Error(if (e is IOException) e else IOException(e.message, e))
    }
}

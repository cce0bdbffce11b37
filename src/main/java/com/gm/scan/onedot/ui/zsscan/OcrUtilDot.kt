/*
 * Fetches the OCR access token once and reads ID cards with it. initOcr triggers the fetch and
 * reports through either listener type. getIdCard sends the picture through
 * DotRecognizeServiceScan.request, which adds the token to the URL. initOcr must therefore have
 * succeeded first, or the request carries no token. Results are posted to the main thread.
 */
package com.gm.scan.onedot.ui.zsscan

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.baidu.ocr.sdk.exception.OCRError
import com.gm.scan.onedot.api.DotRetrofitClient
import com.gm.scan.onedot.bean.base.DotResultData
import com.gm.scan.onedot.util.DotBase64Util
import com.gm.scan.onedot.util.DotFileUtils
import com.gm.scan.onedot.util.safeApiCall
import com.google.gson.Gson
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.IOException

/** Recognition with the OCR service: the access token, then ID cards. Callbacks run on the main thread. */
@OptIn(DelicateCoroutinesApi::class)
object OcrUtilDot {
    interface InitListener {
        fun onResult(b: Boolean?)
    }

    private const val API_KEY = "onedot-scan"
    private const val SECRET_KEY = "onedot-scan-secret"
    /**
     * Carries answers back to the main thread, since fetches and requests finish on worker
     * threads.
     */
    private val main = Handler(Looper.getMainLooper())

    /** The token the recognition, translation and wine requests carry, once fetched. */
    @JvmStatic
    var accessToken: String? = null
        private set

    private fun fetchToken(done: (Boolean) -> Unit) {
        // A cached token answers at once, on the caller's thread, without a request.
        if (accessToken != null) return done(true)
        GlobalScope.launch(Dispatchers.IO) {
            val data = safeApiCall {
                val bean = DotRetrofitClient(1).service.getAccessToken("client_credentials", API_KEY, SECRET_KEY)
                // A null or empty token counts as a failure and is not stored.
                if (bean.access_token.isNullOrEmpty()) DotResultData.Error(IOException("no token"))
                else DotResultData.Success(bean.access_token!!)
            }
            if (data is DotResultData.Success) accessToken = data.data
            // done reports only success or failure; the error itself is dropped.
            main.post { done(data is DotResultData.Success) }
        }
    }

    @JvmStatic
    fun initOcr(activity: Activity, init: ZsOcrInit) = fetchToken { if (it) init.initSuccess() else init.initFail() }

    @JvmStatic
    fun initOcr(activity: Activity, listener: InitListener) = fetchToken { listener.onResult(it) }

    /** Reads the [side] (IDCardParams) of the ID card in the picture at [path]. */
    @JvmStatic
    fun getIdCard(side: String, path: String, listen: OnOcrResultListen) {
        DotRecognizeServiceScan.request("ocr/idcard", mapOf("image" to DotBase64Util.encode(DotFileUtils.readFileByBytes(path)), "id_card_side" to side)) { json ->
            val bean = json?.let { runCatching { Gson().fromJson(it, IdCardAnswer::class.java) }.getOrNull() }
            main.post {
                // No lines read counts as a failure, with the service's error_msg or "no answer"
                // as the message.
                if (bean?.words_result.isNullOrEmpty()) listen.onError(OCRError(bean?.error_msg ?: "no answer"))
                else listen.onSuccess(IdCardRes(side, bean!!.words_result))
            }
        }
    }

    /**
     * The field names match the JSON keys that Gson fills.
     */
    private class IdCardAnswer(val words_result: List<String>? = null, val error_msg: String? = null)
}

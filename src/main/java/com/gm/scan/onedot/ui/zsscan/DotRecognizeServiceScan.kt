package com.gm.scan.onedot.ui.zsscan

import android.app.Activity
import com.gm.scan.onedot.MyApplication
import com.gm.scan.onedot.R
import com.gm.scan.onedot.util.DotBase64Util
import com.gm.scan.onedot.util.DotFileUtils
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.URLEncoder
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Text recognition of a page with the OCR service; [ServiceListener] gets its JSON on a worker thread. */
object DotRecognizeServiceScan {
    interface ServiceListener {
        fun onResult(result: String?)
    }

    /** One request at a time, so the answers come back in order. */
    private val worker = Executors.newSingleThreadExecutor()
    private val client = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()

    @JvmStatic
    fun recGeneralBasic(activity: Activity, path: String, listener: ServiceListener) = recognize("ocr/general_basic", path, listener)

    @JvmStatic
    fun recExampleDoc(activity: Activity, path: String, listener: ServiceListener) = recognize("ocr/doc_analysis", path, listener)

    private fun recognize(route: String, path: String, listener: ServiceListener) =
        request(route, mapOf("image" to DotBase64Util.encode(DotFileUtils.readFileByBytes(path)))) { listener.onResult(it) }

    /** Posts the form to the route with the access token; null when the request fails. */
    fun request(route: String, form: Map<String, String>, answer: (String?) -> Unit) {
        worker.execute {
            val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
            val url = MyApplication.instance!!.getString(R.string.base_url) + route +
                "?access_token=" + URLEncoder.encode(OcrUtilDot.accessToken ?: "", "UTF-8")
            answer(runCatching { client.newCall(Request.Builder().url(url).post(body).build()).execute().use { it.body?.string() } }.getOrNull())
        }
    }
}

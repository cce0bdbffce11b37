package com.gm.scan.onedot.ui.huoshan

import com.gm.scan.onedot.MyApplication
import com.gm.scan.onedot.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/** Sends pictures to the image-effect service; the callback runs on a worker thread. */
class DotHSUtils {
    /**
     * [type] is the effect of the entry (2 old photo, 4 age, 7 two pictures), [img1] and [img2] the
     * Base64 pictures, [style] a cartoon style, [age] the target age (-1 for none) and [subType] a
     * hair style.
     */
    fun loadHS(type: Int, img1: String, img2: String, style: String, age: Int, subType: String, cb: DotHSCallBack) {
        val body = Gson().toJson(
            mapOf("type" to type, "image" to img1, "image2" to img2, "style" to style, "age" to age, "subType" to subType)
        ).toRequestBody("application/json".toMediaType())
        val url = MyApplication.instance!!.getString(R.string.base_url) + "effect"
        Thread {
            val data = runCatching {
                client.newCall(Request.Builder().url(url).post(body).build()).execute().use {
                    Gson().fromJson(it.body!!.string(), JsonObject::class.java)
                }
            }.getOrNull()
            val result = data?.get("data")?.takeUnless { it.isJsonNull }?.asString
            if (data?.get("code")?.asInt == 200 && !result.isNullOrEmpty()) cb.finish(result) else cb.error()
        }.start()
    }

    companion object {
        private val client = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()
    }
}

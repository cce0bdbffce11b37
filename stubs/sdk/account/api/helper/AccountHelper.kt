// Stand-in for the account SDK that hands the app its horoscope API key, which no registry here
// serves: it asks the stand-in server's account/key route and reports the key on the main thread.
package account.api.helper

import android.os.Handler
import android.os.Looper
import com.gm.scan.onedot.MyApplication
import com.gm.scan.onedot.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.URLEncoder

interface InfroCallback {
    fun jishuInfro(authcode: String?)
}

object AccountHelper {
    @JvmStatic
    fun fetchAccountInfo(appCode: String, debug: Boolean, accountKey: String, callback: InfroCallback) {
        val url = MyApplication.instance!!.getString(R.string.base_url) + "account/key?app_code=" +
            URLEncoder.encode(appCode, "UTF-8") + "&account_key=" + URLEncoder.encode(accountKey, "UTF-8")
        Thread {
            val key = runCatching {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
                    Gson().fromJson(it.body!!.string(), JsonObject::class.java).get("authcode")?.asString
                }
            }.getOrNull()
            Handler(Looper.getMainLooper()).post { callback.jishuInfro(key) }
        }.start()
    }
}

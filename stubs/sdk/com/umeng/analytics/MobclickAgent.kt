// Stand-in for the Umeng analytics SDK, which no registry here serves: events go nowhere.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context, eventId: String) {}
}

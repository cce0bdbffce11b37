package com.gm.scan.onedot.util

import android.os.SystemClock
import android.view.View

object RxUtils {
    interface OnEvent {
        fun onEventClick()
    }

    /** A click that ignores repeats on the same view within half a second. */
    @JvmStatic
    fun doubleClick(view: View, event: OnEvent) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= 500) {
                last = now
                event.onEventClick()
            }
        }
    }
}

package com.gm.scan.onedot.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

/** Keeps content clear of the status bar and sets the status bar's icon colour. */
object DotStatusBarUtil {
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    private fun statusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** A margin, not a padding: a RelativeLayout centres its children over its padding too. */
    @JvmStatic
    fun setPaddingSmart(context: Context, view: View) = setMargin(context, view)

    @JvmStatic
    fun setMargin(context: Context, view: View) {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin += statusBarHeight(context)
            view.layoutParams = it
        }
    }

    /** Dark status bar icons on a light page, or light icons when [dark] is false. */
    @JvmStatic
    @JvmOverloads
    fun darkMode(activity: Activity, dark: Boolean = true) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (dark) decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}

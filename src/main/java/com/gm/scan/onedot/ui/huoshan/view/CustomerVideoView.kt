package com.gm.scan.onedot.ui.huoshan.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/** Plays the live photo. */
class CustomerVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VideoView(context, attrs)

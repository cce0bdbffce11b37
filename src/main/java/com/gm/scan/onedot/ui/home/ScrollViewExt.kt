package com.gm.scan.onedot.ui.home

import androidx.core.widget.NestedScrollView

/** Scrolls the page down by [dy] pixels, making room above the bottom action bar. */
fun NestedScrollView.εενενξξξ(dy: Int) = smoothScrollBy(0, dy)

package com.gm.scan.onedot.ui.huoshan.page

import androidx.fragment.app.FragmentActivity

/** The photo-effect entry, started with its effect "type". */
class DotFunctionalDisplayActivity : FragmentActivity()

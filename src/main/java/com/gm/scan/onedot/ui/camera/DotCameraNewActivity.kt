package com.gm.scan.onedot.ui.camera

import androidx.fragment.app.FragmentActivity

/** The camera screen, started with its "contentType". */
class DotCameraNewActivity : FragmentActivity()

package com.gm.scan.onedot.ui.mine

import com.gm.scan.onedot.ui.home.DotScanComplateActivity

/** A saved translation: its pages as saved (extra "photos"). */
class DotPreviewPhotoActivity : DotScanComplateActivity()

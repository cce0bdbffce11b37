package com.gm.scan.onedot.ui.mine

import com.gm.scan.onedot.ui.home.DotScanComplateActivity

/** A saved translation: the translated pages (extra "photos"). */
class DotPreviewPhotoActivity : DotScanComplateActivity()

/*
 * Each click hands the activity and a new LoadInterAction to loadInter.
 */
package com.gm.scan.onedot.ui.camera

import com.gm.scan.onedot.ext.loadInter
import com.gm.scan.onedot.util.RxUtils

class PhotoPreviewEventListener(val activity: DotPhotoPreviewActivity) : RxUtils.OnEvent {

    override fun onEventClick() {
        loadInter(activity, LoadInterAction(this))
    }
}

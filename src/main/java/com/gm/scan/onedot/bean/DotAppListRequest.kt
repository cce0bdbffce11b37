package com.gm.scan.onedot.bean

/** Body of the app-list request. */
class DotAppListRequest(var appSource: String? = null)

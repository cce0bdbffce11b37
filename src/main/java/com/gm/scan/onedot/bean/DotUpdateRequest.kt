package com.gm.scan.onedot.bean

/** Body of the update check. */
class DotUpdateRequest(var appSource: String? = null, var versionName: String? = null)

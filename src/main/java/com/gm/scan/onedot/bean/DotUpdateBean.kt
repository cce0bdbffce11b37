package com.gm.scan.onedot.bean

/** The newest version the server knows for the app. */
class DotUpdateBean(var versionName: String? = null)

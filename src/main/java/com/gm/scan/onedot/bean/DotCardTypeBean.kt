package com.gm.scan.onedot.bean

/** A card type of the certificate scan. */
class DotCardTypeBean(var type: String? = null)

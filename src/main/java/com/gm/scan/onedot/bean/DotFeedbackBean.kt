package com.gm.scan.onedot.bean

/** Body of a feedback message. */
class DotFeedbackBean(var content: String? = null)

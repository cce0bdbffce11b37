package com.gm.scan.onedot.bean

import java.io.Serializable

/** Body of the update check. */
class DotUpdateRequest(var appSource: String? = null, var versionName: String? = null)

/** The newest version the server knows for the app. */
class DotUpdateBean(var versionName: String? = null, var isUpdate: Boolean = false, var content: String? = null)

/** Body of a feedback message. */
class DotFeedbackBean(var content: String? = null, var contact: String? = null)

/** Body of the app-list request. */
class DotAppListRequest(var appSource: String? = null)

class DotAppListBean(var appName: String? = null, var packageName: String? = null)

/** The translated picture: its source and translated text. */
class TranslationResponse(var from: String? = null, var to: String? = null, var sumSrc: String? = null, var sumDst: String? = null)

/** The wine-recognition answer; [result] travels to DotPhotoResultActivity. */
class RedWineResponse(var log_id: Long = 0, var result: ResultResponse? = null)

class ResultResponse(
    var wineNameCn: String? = null,
    var countryCn: String? = null,
    var regionCn: String? = null,
    var subRegionCn: String? = null,
    var wineryCn: String? = null,
    var classifyByColor: String? = null,
    var classifyBySugar: String? = null,
    var color: String? = null,
    var grapeCn: String? = null,
    var tasteTemperature: String? = null,
    var description: String? = null
) : Serializable

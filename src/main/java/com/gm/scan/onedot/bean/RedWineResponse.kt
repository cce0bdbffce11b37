package com.gm.scan.onedot.bean

/** The wine-recognition answer; [result] travels to DotPhotoResultActivity. */
class RedWineResponse(var result: ResultResponse? = null)

package com.gm.scan.onedot.ui.home

import com.google.gson.reflect.TypeToken

/**
 * @ClassName: FileListTypeToken
 */
class FileListTypeToken : TypeToken<List<String>>() {}

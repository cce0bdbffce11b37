package com.gm.scan.onedot.dao

import com.gm.scan.onedot.ui.zsscan.IdCardRes
import java.io.Serializable

/** The pages of one document as they travel between screens. */
class Photo() : Serializable {
    var paths: MutableList<String> = ArrayList()
    /** The label of the document's kind, such as 文档扫描. */
    var type: String? = null
    var title: String? = null
    var cardType: String? = null
    var level = 0
    var creatTime = 0L
    /** What ID-card recognition read from the first page. */
    var idcardRes: IdCardRes? = null

    constructor(paths: MutableList<Any>, type: String, title: String?, cardType: String, level: Int, creatTime: Long) : this() {
        this.paths = paths.mapTo(ArrayList()) { it.toString() }
        this.type = type
        this.title = title
        this.cardType = cardType
        this.level = level
        this.creatTime = creatTime
    }
}

package com.gm.scan.onedot.dao

import java.io.Serializable

/**
 * A document or a folder. A folder keeps its children as JSON in [fileDaoBeans]; a document keeps
 * its page paths as JSON in [images].
 */
class FileDaoBean(
    var id: Int = 0,
    var title: String? = null,
    var creatTime: Long? = null,
    var updateTime: Long = 0,
    var isFolder: Boolean = false,
    var isChoose: Boolean = false,
    var isStar: Int = 1,
    var level: Int = 0,
    var type: Int = 0,
    var cardType: String = "",
    var images: String? = null,
    var fileDaoBeans: String? = null
) : Serializable

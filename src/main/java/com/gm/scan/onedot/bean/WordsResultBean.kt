package com.gm.scan.onedot.bean

/** The recognised text of one page. */
class WordsResultBean(var words: String)

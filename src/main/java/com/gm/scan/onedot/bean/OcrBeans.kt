package com.gm.scan.onedot.bean

/** The general text-recognition answer: one entry a line. */
class SupScanBean(var words_result: List<Words>? = null) {
    class Words(var words: String? = null)
}

/** The document-analysis answer: one entry a line. */
class DocAnalysisBean(var results: List<Result>? = null) {
    class Result(var words: Word? = null)
    class Word(var word: String? = null)
}

/** The recognised text of one page. */
class WordsResultBean(var words: String)

/** A card type of the certificate scan. */
class DotCardTypeBean(var type: String? = null)

class AccessTokenBean(var access_token: String? = null, var expires_in: Long = 0)

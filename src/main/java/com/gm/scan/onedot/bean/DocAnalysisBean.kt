package com.gm.scan.onedot.bean

/** The document-analysis answer: one entry a line. */
class DocAnalysisBean(var results: List<Result>? = null) {
    class Result(var words: Word? = null)
    class Word(var word: String? = null)
}

package com.gm.scan.onedot.ui.mortgage

object CheckNum {
    /** A whole or decimal number without sign, such as 30 or 4.9. */
    @JvmStatic
    fun isNumber(text: String): Boolean = Regex("\\d+(\\.\\d+)?").matches(text)
}

/*
 * Converts between bytes and Base64 text: encode writes one unbroken line, and null input gives
 * empty text or null.
 */
package com.gm.scan.onedot.util

import android.util.Base64

object DotBase64Util {
    @JvmStatic
    fun encode(bytes: ByteArray?): String = if (bytes == null) "" else Base64.encodeToString(bytes, Base64.NO_WRAP)

    @JvmStatic
    fun decode(text: String?): ByteArray? = text?.let { Base64.decode(it, Base64.DEFAULT) }
}

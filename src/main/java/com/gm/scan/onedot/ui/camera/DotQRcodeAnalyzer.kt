/*
 * CameraX frame analyzer that looks for QR codes. Each YUV_420_888 frame has its luminance (Y)
 * plane packed into a byte array that is reused across frames. The array is wrapped as a ZXing
 * luminance source, binarized, and decoded by a reader limited to QR codes. The callback gets
 * either the decoded text or the exception's message, so it is invoked once per frame of the right
 * format.
 */
package com.gm.scan.onedot.ui.camera

import android.graphics.ImageFormat
import android.util.Log

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

import kotlin.math.min

/**
 * 二维码拍照图片解析
 */
class DotQRcodeAnalyzer constructor(private val resultHandler: (String?) -> Unit) : ImageAnalysis.Analyzer {

    /**
     * Built once and reused for every frame through `decodeWithState`.
     */
    private val reader = MultiFormatReader().apply {
        val map = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to listOf(
                BarcodeFormat.QR_CODE
            )
        )
        setHints(map)

    }

    /**
     * Reallocated only when the plane's byte count changes between frames.
     */
    private var mYBuffer = ByteArray(0)

    // Copies the Y plane row by row, skipping the row stride padding
    private fun ImageProxy.toYBuffer() =
        planes[0].buffer
            .run {
                // Rewinding makes `remaining` cover the whole plane.
                rewind()
                val remaining = remaining()
                if (mYBuffer.size != remaining) {
                    Log.w("BarcodeAnalyzer", "swap buffer since size ${mYBuffer.size} != $remaining")
                    mYBuffer = ByteArray(remaining)
                }
                // Rows are packed to offset row*width. After each copy, the position skips the
                // stride padding: with width 640 and rowStride 704, it moves from 640 to 704. It
                // is capped at `remaining` so the last row never moves past the limit.
                mYBuffer.also {
                    for (row in 0 until height) {
                        get(it, row * width, width)
                        position(min(remaining, position() - width + planes[0].rowStride))
                    }
                }
            }


    override fun analyze(image: ImageProxy) {
        // Frames in other formats are closed and dropped without calling the handler.
        if (ImageFormat.YUV_420_888 != image.format) {
            Log.e("BarcodeAnalyzer", "expect YUV_420_888, now = ${image.format}")
            image.close()
            return
        }
        val height = image.height
        val width = image.width
        val buffer = image.toYBuffer()
        val source = PlanarYUVLuminanceSource(buffer, width, height, 0, 0, width, height, false)

        // Closing before decoding is possible because the pixels now live in `mYBuffer`.
        image.close()

        val bitmap = BinaryBitmap(HybridBinarizer(source))
        try {
            val result = reader.decodeWithState(bitmap)
            resultHandler.invoke(result.text)
        } catch (e: Exception) {
            // Failures reach the same callback as successes, with a message that may be null.
            resultHandler.invoke(e.message)
        }
    }
}

// Stand-in for the advanced Luban image compressor (me.shaohui.advancedluban), which no registry
// here serves: it hands the work on to compress.image.core's compress() on a worker thread.
package me.shaohui.advancedluban

import android.content.Context
import compress.image.core.ImageCompressor
import java.io.File

interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File?)
    fun onError(e: Throwable)
}

interface OnMultiCompressListener {
    fun onStart()
    fun onSuccess(files: List<File?>?)
    fun onError(e: Throwable)
}

class Luban private constructor(private val context: Context, private val files: List<File?>) {
    private var gear = 3

    /** The compression level: a higher gear keeps more quality. */
    fun putGear(gear: Int) = apply { this.gear = gear }

    private fun compressAll() = files.map { ImageCompressor.compress(context, it!!, 50 + gear * 10) }

    fun launch(listener: OnCompressListener) = run(listener::onStart, listener::onError) { listener.onSuccess(compressAll().first()) }

    fun launch(listener: OnMultiCompressListener) = run(listener::onStart, listener::onError) { listener.onSuccess(compressAll()) }

    private fun run(start: () -> Unit, error: (Throwable) -> Unit, work: () -> Unit) {
        start()
        Thread {
            try {
                work()
            } catch (e: Exception) {
                error(e)
            }
        }.start()
    }

    companion object {
        @JvmStatic
        fun compress(context: Context, file: File?) = Luban(context, listOf(file))

        @JvmStatic
        fun compress(context: Context, files: ArrayList<File>) = Luban(context, files)
    }
}

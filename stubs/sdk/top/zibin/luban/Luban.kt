// Stand-in for the Luban image compressor (top.zibin.luban), which no registry here serves: it
// hands the work on to compress.image.core's compress() on a worker thread.
package top.zibin.luban

import android.content.Context
import compress.image.core.ImageCompressor
import java.io.File

interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File?)
    fun onError(e: Throwable?)
}

class Luban private constructor(private val context: Context) {
    private var file: File? = null
    private var ignoreKb = 100
    private var listener: OnCompressListener? = null

    fun load(file: File?) = apply { this.file = file }

    /** Pictures of at most [kb] kilobytes are passed on as they are. */
    fun ignoreBy(kb: Int) = apply { ignoreKb = kb }

    fun setCompressListener(listener: OnCompressListener) = apply { this.listener = listener }

    fun launch() {
        listener?.onStart()
        Thread {
            try {
                listener?.onSuccess(ImageCompressor.compress(context, file!!, 80, ignoreKb * 1024L))
            } catch (e: Exception) {
                listener?.onError(e)
            }
        }.start()
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Luban(context)
    }
}

// Stand-in for the compress.image.core library, which no registry here serves: it compresses for
// real, with the platform's JPEG encoder, on a worker thread, and reports on the main thread. The
// other compressor stand-ins (top.zibin.luban, me.shaohui.advancedluban and the one DotBbfxActivity
// imports) hand their work on to compress().
package compress.image.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File

object ImageCompressor {
    interface Listener {
        fun onSuccess(file: File)
        fun onError(e: Throwable)
    }

    class Builder(private val context: Context) {
        private var path: String? = null
        var quality = 80
        var listener: Listener? = null

        fun load(path: String) = apply { this.path = path }

        fun start() {
            val main = Handler(Looper.getMainLooper())
            Thread {
                try {
                    val out = compress(context, File(path!!), quality)
                    main.post { listener?.onSuccess(out) }
                } catch (e: Exception) {
                    main.post { listener?.onError(e) }
                }
            }.start()
        }
    }

    /**
     * A picture of at most [keepBytes] is passed on as it is; a larger one is decoded at most
     * 1600 pixels on its long side and written as a JPEG of [quality].
     */
    fun compress(context: Context, file: File, quality: Int, keepBytes: Long = 100 * 1024): File {
        if (!file.isFile) throw IllegalArgumentException("no picture at $file")
        if (file.length() <= keepBytes) return file
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1600) sample *= 2
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("not a picture: $file")
        val out = File(context.cacheDir, "compressed_${System.nanoTime()}.jpg")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return out
    }
}

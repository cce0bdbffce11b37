// Stand-in for the compress.image.core library, which no registry here serves: it compresses for
// real, with the platform's JPEG encoder, on a worker thread, and reports on the main thread.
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

        /** Decodes the picture at most 1600 pixels on its long side and writes it as a JPEG. */
        fun start() {
            val main = Handler(Looper.getMainLooper())
            Thread {
                try {
                    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(path, bounds)
                    var sample = 1
                    while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1600) sample *= 2
                    val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
                        ?: throw IllegalArgumentException("not a picture: $path")
                    val out = File(context.cacheDir, "compressed_${System.currentTimeMillis()}.jpg")
                    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
                    main.post { listener?.onSuccess(out) }
                } catch (e: Exception) {
                    main.post { listener?.onError(e) }
                }
            }.start()
        }
    }
}

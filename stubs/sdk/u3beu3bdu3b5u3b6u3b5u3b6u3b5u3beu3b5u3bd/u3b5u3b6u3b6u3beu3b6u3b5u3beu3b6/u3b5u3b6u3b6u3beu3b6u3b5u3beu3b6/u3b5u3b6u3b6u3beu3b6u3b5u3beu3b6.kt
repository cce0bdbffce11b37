// Stand-in for the image compressor that DotBbfxActivity imports under these names, which no
// registry here serves: it hands the work on to compress.image.core's compress() on a worker
// thread.
package u3beu3bdu3b5u3b6u3b5u3b6u3b5u3beu3b5u3bd.u3b5u3b6u3b6u3beu3b6u3b5u3beu3b6.u3b5u3b6u3b6u3beu3b6u3b5u3beu3b6

import android.app.Activity
import compress.image.core.ImageCompressor
import java.io.File

interface u3beu3bdu3b5u3b6u3b5u3b6u3b5u3beu3b5u3bd_2 {
    fun onStart()
    fun onSuccess(source: File?)
    fun onError(e: Throwable)
}

class u3b5u3b6u3b6u3beu3b6u3b5u3beu3b6 private constructor(private val activity: Activity, private val file: File?) {
    class Options {
        var ζννε = 3
    }

    val νεεζξζννε = Options()

    fun νεεζξζννε(listener: u3beu3bdu3b5u3b6u3b5u3b6u3b5u3beu3b5u3bd_2) {
        listener.onStart()
        Thread {
            try {
                listener.onSuccess(ImageCompressor.compress(activity, file!!, 50 + νεεζξζννε.ζννε * 10))
            } catch (e: Exception) {
                listener.onError(e)
            }
        }.start()
    }

    companion object {
        @JvmStatic
        fun εζζξζεξζ(activity: Activity, file: File?) = u3b5u3b6u3b6u3beu3b6u3b5u3beu3b6(activity, file)
    }
}

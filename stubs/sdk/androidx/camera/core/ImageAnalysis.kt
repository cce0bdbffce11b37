// Stand-in for the CameraX types the QR-code analyzer implements and reads (androidx.camera is not
// served here): a frame with its format, size and planes.
package androidx.camera.core

import java.nio.ByteBuffer

class ImageAnalysis {
    interface Analyzer {
        fun analyze(image: ImageProxy)
    }
}

interface ImageProxy : AutoCloseable {
    interface PlaneProxy {
        val buffer: ByteBuffer
        val rowStride: Int
    }

    val format: Int
    val width: Int
    val height: Int
    val planes: Array<PlaneProxy>
}

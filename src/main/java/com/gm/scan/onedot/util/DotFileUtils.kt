/*
 * Turns paths, bytes, pictures and videos into one another. It reads files, decodes pictures,
 * writes JPEGs and videos under the app's own folders, and copies videos into the shared album.
 */
package com.gm.scan.onedot.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.MediaStore
import com.gm.scan.onedot.MyApplication
import java.io.File

object DotFileUtils {
    @JvmStatic
    fun getFileByPath(path: String?): File = File(path ?: "")

    @JvmStatic
    fun readFileByBytes(path: String?): ByteArray? = path?.let { File(it) }?.takeIf { it.isFile }?.readBytes()

    @JvmStatic
    fun bytes2Bitmap(bytes: ByteArray?): Bitmap? = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    /** Writes the picture as a JPEG in the app's picture folder; returns its path. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, context: Context): String? {
        if (bitmap == null) return null
        // Named by the current time in milliseconds.
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.path
    }

    /** Writes video bytes to a file in the app's cache. */
    @JvmStatic
    fun bytes2Video(bytes: ByteArray?): File? = bytes?.let {
        // Written to the cache directory, where the system may delete it later.
        File(MyApplication.instance!!.cacheDir, "${System.currentTimeMillis()}.mp4").apply { writeBytes(it) }
    }

    /** Copies the video into the shared movie album. */
    @JvmStatic
    fun saveVideoToAlbum(context: Context, path: String): Boolean {
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, File(path).name)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        }
        // Returns false when the album entry cannot be created or opened; on success the bytes are
        // copied and true is returned.
        val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        return context.contentResolver.openOutputStream(uri)?.use { out -> File(path).inputStream().use { it.copyTo(out) }; true } ?: false
    }
}

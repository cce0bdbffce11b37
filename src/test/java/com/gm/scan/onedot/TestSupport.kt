package com.gm.scan.onedot

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.LiveData
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URI
import javax.imageio.ImageIO

/** Starts the stand-in server on the port of the app's base_url setting. */
fun startStandIn() =
    StandInServer.start(URI(RuntimeEnvironment.getApplication().getString(R.string.base_url)).port)

/** Idles the main looper until [condition] holds, for work that leaves the main thread. */
fun idleUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

fun <T> LiveData<T>.await(accept: (T) -> Boolean = { true }): T {
    idleUntil("a value") { value?.let(accept) == true }
    return value!!
}

/** A JPEG of black [text] on white, large enough to read. */
fun textJpeg(text: String): ByteArray {
    val image = BufferedImage(900, 160, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply {
        color = java.awt.Color.WHITE
        fillRect(0, 0, 900, 160)
        color = java.awt.Color.BLACK
        font = java.awt.Font("DejaVu Sans", java.awt.Font.BOLD, 64)
        drawString(text, 30, 105)
        dispose()
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
}

/** A JPEG of one colour. */
fun jpeg(rgb: Int, width: Int = 40, height: Int = 30): ByteArray {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    for (y in 0 until height) for (x in 0 until width) image.setRGB(x, y, rgb)
    return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
}

/** Starts the launcher activity of the manifest, as the host does. */
fun launchApp(): ActivityController<out Activity> {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup()
}

/** Hands the camera screen a picture from the picker. */
fun pick(camera: Activity, file: java.io.File) {
    camera.findViewById<android.view.View>(R.id.tv_album).performClick()
    val request = shadowOf(camera).nextStartedActivity
    shadowOf(camera).receiveResult(request, Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(file)))
}

/** A file in the app's storage holding [bytes]. */
fun appFile(name: String, bytes: ByteArray) =
    java.io.File(RuntimeEnvironment.getApplication().filesDir, name).apply { writeBytes(bytes) }

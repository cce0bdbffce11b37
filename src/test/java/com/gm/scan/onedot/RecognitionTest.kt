/*
 * Drives the photo preview and camera screens through text recognition, ID-card recognition,
 * translation, wine-label and QR-code flows. setUp starts the server used by the recognition and
 * translation calls. Pictures are made in memory by textJpeg, jpeg and qrCode, then written to app
 * files so the screens can read them from a path. Recognition leaves the main thread, so every
 * step waits with idleUntil. Saved documents are checked through the FileDao held in Koin's
 * GlobalContext.
 */
package com.gm.scan.onedot

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.gm.scan.onedot.dao.FileDao
import com.gm.scan.onedot.dao.Photo
import com.gm.scan.onedot.dialog.DotCommonTipDialog
import com.gm.scan.onedot.dialog.IdentifyTextDialog
import com.gm.scan.onedot.ui.camera.DotPhotoPreviewActivity
import com.gm.scan.onedot.ui.camera.DotPhotoResultActivity
import com.gm.scan.onedot.ui.camera.DotCameraNewActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class RecognitionTest {
    @Before
    fun setUp() = startStandIn()

    /** The preview as the camera screen opens it, with these pages. */
    private fun preview(contentType: Int, vararg pages: ByteArray): DotPhotoPreviewActivity {
        // Each page is written to its own file (page0.jpg, page1.jpg and so on), and its path is
        // typed as Any, which makes the list a MutableList<Any> for Photo.
        val paths = pages.mapIndexed { i, bytes -> appFile("page$i.jpg", bytes).path as Any }.toMutableList()
        val photo = Photo(paths, "", "扫描件", "", 0, 1L)
        // These are the extras the camera screen sends: the photos, the flow's content type, and
        // isEdit set to false.
        val intent = Intent().putExtra("photos", photo).putExtra("contentType", contentType).putExtra("isEdit", false)
        return Robolectric.buildActivity(DotPhotoPreviewActivity::class.java, intent).setup().get()
    }

    /**
     * The condition is checked again after every looper idle until the newest shown dialog is an
     * instance of type.
     */
    private fun latestDialogIs(type: Class<*>) = idleUntil(type.simpleName) { type.isInstance(ShadowDialog.getLatestDialog()) }

    /**
     * Two pages, a text picture and a blank one, so expected[0] belongs to the first page and
     * expected[1] to the blank one after pressing next.
     */
    private fun recognisedText(flow: Int, expected: List<String>) {
        val preview = preview(flow, textJpeg("HELLO WORLD"), jpeg(0xffffff))
        preview.findViewById<View>(R.id.tv_recognize).performClick()
        latestDialogIs(IdentifyTextDialog::class.java)
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.tv_identify_text)
        assertEquals(expected[0], text.text.toString())
        dialog.findViewById<View>(R.id.tv_identify_next).performClick()
        assertEquals(expected[1], text.text.toString())
        dialog.findViewById<View>(R.id.tv_identify_save).performClick()
        idleUntil("the saved document") { preview.isFinishing }
        // Saving finishes the preview with result code 999.
        assertEquals(999, shadowOf(preview).resultCode)
        // single() fails unless exactly one document row exists, and that row must carry the flow
        // number as its type.
        assertEquals(flow, GlobalContext.get().get<FileDao>().queryAll().single().type)
    }

    @Test
    fun generalTextIsRecognisedPageByPageAndSaved() = recognisedText(1, listOf("HELLO WORLD", ""))

    @Test
    fun documentTextIsRecognisedPageByPageAndSaved() = recognisedText(7, listOf("HELLO WORLD \n", ""))

    @Test
    fun idCardRecognitionReturnsThePhotoWithItsResult() {
        val preview = preview(7, textJpeg("ZHANG SAN"))
        preview.findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil("the ID card result") { preview.isFinishing }
        val photo = shadowOf(preview).resultIntent.getSerializableExtra("photo") as Photo
        // With content type 7, confirm returns the picture in the result intent under "photo",
        // with the ID-card side and words attached.
        assertEquals("back", photo.idcardRes!!.side)
        assertEquals(listOf("ZHANG SAN"), photo.idcardRes!!.words)
        val blank = preview(1, jpeg(0xffffff))
        blank.findViewById<View>(R.id.tv_confirm).performClick()
        // dialog?.isAdded == false is true only once a dialog exists and has been removed, so this
        // waits for the error dialog to close.
        idleUntil("the OCR error") { blank.dialog?.isAdded == false }
        // An OCR error leaves the preview open.
        assertTrue(!blank.isFinishing)
    }

    @Test
    fun translationShowsItsResultOrItsFailure() {
        val preview = preview(5, textJpeg("HELLO WORLD"))
        preview.findViewById<View>(R.id.tv_translate).performClick()
        latestDialogIs(DotCommonTipDialog::class.java)
        // The dialog shows the source text, then on a new line the translation, which the server
        // marks with a "[zh] " prefix.
        assertEquals("HELLO WORLD\n[zh] HELLO WORLD", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_tip_content).text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_tip_confirm).performClick()
        // Confirming the translation dialog sets result code 999.
        assertEquals(999, shadowOf(preview).resultCode)

        fun fails(page: ByteArray) {
            preview(5, page).findViewById<View>(R.id.tv_translate).performClick()
            // The failure is recognised by the dialog title 翻译失败, and the wait also covers the
            // time before any dialog is shown.
            idleUntil("the failure") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_tip_title)?.text == "翻译失败" }
            ShadowDialog.getLatestDialog().dismiss()
        }
        // An empty upload fails, and a picture sent while the server is stopped fails with the
        // same title.
        fails(ByteArray(0))
        StandInServer.stop()
        fails(jpeg(0x123456))
        // Restarts the server, leaving it running as setUp left it.
        startStandIn()
    }

    @Test
    fun wineLabelIsRecognisedOnceEachTimeAndSaved() {
        val camera = Robolectric.buildActivity(DotCameraNewActivity::class.java, Intent().putExtra("contentType", 6)).setup().get()
        pick(camera, appFile("wine.jpg", jpeg(0x701020)))
        camera.findViewById<View>(R.id.tv_next).performClick()
        val toPreview = shadowOf(camera).nextStartedActivity
        val preview = Robolectric.buildActivity(DotPhotoPreviewActivity::class.java, toPreview).setup().get()
        fun recognise(): Intent {
            // Remembers the current LiveData value so the wait can tell when a new one arrives.
            val before = preview.mViewModel.redWineData.value
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            preview.findViewById<View>(R.id.tv_wine).performClick()
            // The test compares by reference, so even a reply equal to the previous one counts as
            // a new value.
            idleUntil("the wine result") { preview.mViewModel.redWineData.value !== before }
            // A second queued intent would mean one click opened more than one result screen.
            return shadowOf(preview).nextStartedActivity.also { assertNull(shadowOf(preview).nextStartedActivity) }
        }
        val first = recognise()
        val back = Robolectric.buildActivity(DotPhotoResultActivity::class.java, first).setup().get()
        back.findViewById<View>(R.id.iv_back).performClick()
        // Backing out of the first result hands its result code to the preview, which must stay
        // open.
        shadowOf(preview).receiveResult(first, shadowOf(back).resultCode, null)
        assertTrue(!preview.isFinishing)

        val shown = recognise()
        val result = Robolectric.buildActivity(DotPhotoResultActivity::class.java, shown).setup().get()
        assertTrue(result.findViewById<TextView>(R.id.tv_photo_result_message).text.startsWith("红酒名称：酒标 "))
        result.findViewById<View>(R.id.tv_right).performClick()
        shadowOf(preview).receiveResult(shown, shadowOf(result).resultCode, null)
        // Confirming with tv_right on the second result finishes the preview.
        assertTrue(preview.isFinishing)
        // Passing the preview's result and intent back to the camera makes the camera save the
        // document and finish.
        shadowOf(camera).receiveResult(toPreview, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        idleUntil("the saved document") { camera.isFinishing }
        assertEquals(6, GlobalContext.get().get<FileDao>().queryAll().single().type)
    }

    private fun qrCode(text: String): ByteArray {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val image = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
        // Set modules become black pixels and all others white, in a 200×200 image.
        for (y in 0 until 200) for (x in 0 until 200) image.setRGB(x, y, if (matrix.get(x, y)) 0 else 0xffffff)
        // Written as PNG, which keeps the exact pixels, whereas the other helpers write lossy
        // JPEG.
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    @Test
    fun qrCodesOfTheGivenPicturesAreShown() {
        val home = launchApp().get() as FragmentActivity
        home.findViewById<View>(R.id.tv_ewm).performClick()
        val camera = Robolectric.buildActivity(DotCameraNewActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        fun shown(picture: ByteArray): String {
            // Every call rewrites code.png and picks it, then reads the text of the newest dialog.
            pick(camera, appFile("code.png", picture))
            return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_tip_content).text.toString()
        }
        assertEquals("https://example.com/doc", shown(qrCode("https://example.com/doc")))
        assertEquals("WIFI:S:home;;", shown(qrCode("WIFI:S:home;;")))
        // A plain white picture holds no code, so the dialog text is empty.
        assertEquals("", shown(jpeg(0xffffff, 200, 200)))
    }
}

/*
 * Exercises the image effect pages under Robolectric. Each test reaches a page either through a
 * home entry, the display page and the camera screen, or by starting it directly. It then waits
 * for the effect request to succeed or fail and checks what is shown and saved. setUp runs
 * startStandIn before every test. Results are read from the page's bitmaps, the templates list
 * kept by DotSharedPreUtils, or a stream registered for the gallery insert, and colours are
 * compared with a small tolerance per channel.
 */
package com.gm.scan.onedot

import android.app.Activity
import android.app.Dialog
import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.gm.scan.onedot.ui.camera.DotCameraNewActivity
import com.gm.scan.onedot.ui.huoshan.dialog.DotLoadingDialog
import com.gm.scan.onedot.ui.huoshan.dialog.DotRXMHFailDialog
import com.gm.scan.onedot.ui.huoshan.page.DotBbfxActivity
import com.gm.scan.onedot.ui.huoshan.page.DotFunctionalDisplayActivity
import com.gm.scan.onedot.ui.huoshan.page.DotHSRxmhPictureHcActivity
import com.gm.scan.onedot.ui.huoshan.page.DotHzpActivity
import com.gm.scan.onedot.ui.huoshan.page.DotLzpxfActivity
import com.gm.scan.onedot.ui.huoshan.view.CustomerVideoView
import com.gm.scan.onedot.util.DotSharedPreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class EffectsTest {
    @Before
    fun setUp() = startStandIn()

    private fun <T : Activity> start(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().get()

    /** Waits for the effect request; true when it succeeded, false when the fail dialog shows. */
    private fun effectDone(): Boolean {
        // Holds the latest dialog seen inside the wait so it can be checked once the wait ends.
        var dialog: Dialog? = null
        idleUntil("the effect") {
            dialog = ShadowDialog.getLatestDialog()
            // Done when the fail dialog is the latest dialog, or when the loading dialog has
            // closed; while the loading dialog still shows, the wait goes on.
            dialog is DotRXMHFailDialog || (dialog is DotLoadingDialog && !dialog!!.isShowing)
        }
        // A closed loading dialog means the request succeeded; the fail dialog means it failed.
        return dialog is DotLoadingDialog
    }

    /** The effect page that the home entry [id] opens after the camera screen took [pictures]. */
    private fun <T : Activity> throughEntry(id: Int, page: Class<T>, vararg pictures: File): T {
        // Builds the display page from the intent the home entry started.
        val display = start(DotFunctionalDisplayActivity::class.java, homeEntry(id))
        // For each picture, the start button asks the camera screen for a picture, and the
        // camera's result is handed back by hand because Robolectric does not deliver it.
        pictures.forEach { picture ->
            display.findViewById<View>(R.id.tv_effect_start).performClick()
            val request = shadowOf(display).nextStartedActivity
            val camera = start(DotCameraNewActivity::class.java, request)
            pick(camera, picture)
            shadowOf(display).receiveResult(request, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        }
        // After the last picture the display page must have started the effect page, and its class
        // must be the expected page.
        val opened = shadowOf(display).nextStartedActivity
        assertEquals(page.name, opened.component!!.className)
        // Builds the effect page from that intent, so it receives the extras the display page set.
        return start(page, opened)
    }

    /** Lets the same button take a click again. */
    private fun afterDebounce() = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    private fun homeEntry(id: Int): Intent {
        // Launches the home screen, clicks the entry and returns the intent it started.
        val home = launchApp().get() as FragmentActivity
        home.findViewById<View>(id).performClick()
        return shadowOf(home).nextStartedActivity
    }

    private fun saves(page: Activity, save: Int) {
        // A save must show the completion toast and finish the page.
        page.findViewById<View>(save).performClick()
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }

    private fun savesToTemplates(page: Activity, save: Int): File {
        saves(page, save)
        // After saving, the first path in the templates list must be a non-empty file, which is
        // returned for pixel checks.
        return File(DotSharedPreUtils.getInstance().getDataList<String>("templates").first()).also { assertTrue(it.length() > 0) }
    }

    /**
     * Compares blue, green and red separately by shifting 0, 8 and 16 bits, and allows each
     * channel to differ by up to 11; for example, expected 0x800080 and actual 0x7f0385 pass with
     * differences of 5, 3 and 1.
     */
    private fun assertColour(expected: Int, actual: Int) = listOf(0, 8, 16).forEach {
        // The message masks the actual value to 24 bits so that the alpha byte does not show.
        assertTrue("%06x is not %06x".format(actual and 0xffffff, expected), Math.abs((expected shr it and 255) - (actual shr it and 255)) < 12)
    }

    @Test
    fun oldPhotoEffectIsShownAndSaved() {
        // The tv_lzp entry, which HomeTest shows passes type 2 to the display page.
        val page = throughEntry(R.id.tv_lzp, DotLzpxfActivity::class.java, appFile("old.jpg", jpeg(0x8a7a60)))
        // The display page forwards type 2 to the effect page.
        assertEquals(2, page.intent.getIntExtra("type", 0))
        assertTrue(effectDone())
        savesToTemplates(page, R.id.tv_picture_lzpxf_save)
    }

    @Test
    fun ageEffectRerunsWithTheChosenAge() {
        // The tv_nlbh entry, which HomeTest shows passes type 4.
        val page = throughEntry(R.id.tv_nlbh, DotLzpxfActivity::class.java, appFile("face.jpg", jpeg(0xd0a080)))
        assertTrue(effectDone())
        val label = page.findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
        // The age label starts on the choice with 5.
        assertEquals("5岁的你", label.text)
        label.performClick()
        val ages = ShadowDialog.getLatestDialog()
        // Choosing the old-age option and confirming changes the label to 70 and must send the
        // effect request again, which has to succeed as well.
        ages.findViewById<RadioButton>(R.id.rb_age_old).isChecked = true
        ages.findViewById<View>(R.id.tv_age_confirm).performClick()
        assertEquals("70岁的你", label.text)
        assertTrue(effectDone())
    }

    @Test
    fun failedEffectShowsTheFailDialog() {
        // Started directly with type 2 and a file holding plain text, so the picture cannot be
        // used and the request must fail.
        val page = start(DotLzpxfActivity::class.java,
            Intent().putExtra("type", 2).putExtra("imageUri", appFile("broken.jpg", "not a picture".toByteArray()).path))
        assertTrue(!effectDone())
        // With no result, save does nothing and the page stays open.
        page.findViewById<View>(R.id.tv_picture_lzpxf_save).performClick()
        assertTrue(!page.isFinishing)
    }

    @Test
    fun twoPicturesAreCombined() {
        // A pure red and a pure blue picture go through the camera in turn.
        val page = throughEntry(R.id.tv_srhc, DotLzpxfActivity::class.java, appFile("a.jpg", jpeg(0xff0000)), appFile("b.jpg", jpeg(0x0000ff)))
        // The second picture's path arrives in the imageUri_one extra.
        assertNotNull(page.intent.getStringExtra("imageUri_one"))
        assertTrue(effectDone())
        // The saved pixel at (20, 15) must be near 0x800080, halfway between the red 0xff0000 and
        // blue 0x0000ff inputs.
        assertColour(0x800080, ImageIO.read(savesToTemplates(page, R.id.tv_picture_lzpxf_save)).getRGB(20, 15))
    }

    @Test
    fun cartoonStylesAreFetchedOnceAndCached() {
        // A 48 by 64 picture, so the size of the result can be checked against it.
        val page = throughEntry(R.id.tv_rxmh, DotHSRxmhPictureHcActivity::class.java, appFile("me.jpg", jpeg(0x405060, 48, 64)))
        page.findViewById<View>(R.id.rl_rmf).performClick()
        assertTrue(effectDone())
        val first = page.bitmap1
        // The first style's result keeps the input size.
        assertEquals(48 to 64, first!!.width to first.height)
        page.findViewById<View>(R.id.rl_mengm).performClick()
        assertTrue(effectDone())
        // The second click on the first button would otherwise fall inside the click debounce and
        // be ignored.
        afterDebounce()
        page.findViewById<View>(R.id.rl_rmf).performClick()
        // The same bitmap object, with no new wait: the first style is reused from its cache, not
        // fetched again.
        assertSame(first, page.bitmap1)
        // The first style's selection mark shows again.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.view_select_1).visibility)
        val album = java.io.ByteArrayOutputStream()
        // Saving inserts into MediaStore images; the test expects that insert to get id 1 and
        // captures the bytes written to that URI.
        shadowOf(page.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album)
        saves(page, R.id.tv_save)
        val saved = ImageIO.read(album.toByteArray().inputStream())
        assertEquals(48 to 64, saved.width to saved.height)
        // The saved centre pixel (24, 32) must match the cached bitmap within the tolerance.
        assertColour(first.getPixel(24, 32), saved.getRGB(24, 32))
    }

    @Test
    fun hairStylesAreFetchedOnceAndCached() {
        // A 48 by 64 picture through the tv_bbfx entry.
        val page = throughEntry(R.id.tv_bbfx, DotBbfxActivity::class.java, appFile("hair.jpg", jpeg(0x302010, 48, 64)))
        page.findViewById<View>(R.id.rl_picture_bbfx_zhifa).performClick()
        assertTrue(effectDone())
        val straight = page.bitmap5
        // Pixel (24, 60), near the bottom of the 64-pixel height, keeps the source colour
        // 0x302010.
        assertColour(0x302010, straight!!.getPixel(24, 60))
        page.findViewById<View>(R.id.rl_picture_bbfx_liuhai).performClick()
        assertTrue(effectDone())
        afterDebounce()
        page.findViewById<View>(R.id.rl_picture_bbfx_zhifa).performClick()
        // The same bitmap object: the straight style is reused from its cache.
        assertSame(straight, page.bitmap5)
        savesToTemplates(page, R.id.tv_picture_bbfx_save)
    }

    @Test
    fun livePhotoIsPlayedAndSaved() {
        val page = throughEntry(R.id.tv_hzp, DotHzpActivity::class.java, appFile("live.jpg", jpeg(0x60a0c0)))
        assertTrue(effectDone())
        // A successful result makes the video view visible.
        assertEquals(View.VISIBLE, page.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).visibility)
        saves(page, R.id.tv_picture_hzp_save)
    }
}

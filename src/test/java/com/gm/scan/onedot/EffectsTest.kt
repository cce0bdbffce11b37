package com.gm.scan.onedot

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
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

@RunWith(RobolectricTestRunner::class)
class EffectsTest {
    @Before
    fun setUp() = startStandIn()

    private fun <T : Activity> start(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().get()

    /** Waits for the effect request; true when it succeeded, false when the fail dialog shows. */
    private fun effectDone(): Boolean {
        var dialog: Dialog? = null
        idleUntil("the effect") {
            dialog = ShadowDialog.getLatestDialog()
            dialog is DotRXMHFailDialog || (dialog is DotLoadingDialog && !dialog!!.isShowing)
        }
        return dialog is DotLoadingDialog
    }

    /** The effect page that the entry screen opens after the camera screen took [pictures]. */
    private fun throughEntry(entry: Intent, vararg pictures: File): DotLzpxfActivity {
        val display = start(DotFunctionalDisplayActivity::class.java, entry)
        pictures.forEach { picture ->
            display.findViewById<View>(R.id.tv_effect_start).performClick()
            val request = shadowOf(display).nextStartedActivity
            val camera = start(DotCameraNewActivity::class.java, request)
            camera.findViewById<View>(R.id.tv_album).performClick()
            shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
            shadowOf(display).receiveResult(request, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        }
        val page = shadowOf(display).nextStartedActivity
        assertEquals(DotLzpxfActivity::class.java.name, page.component!!.className)
        return start(DotLzpxfActivity::class.java, page)
    }

    /** Lets the same button take a click again. */
    private fun afterDebounce() = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    private fun homeEntry(id: Int): Intent {
        val home = launchApp().get() as FragmentActivity
        home.findViewById<View>(id).performClick()
        return shadowOf(home).nextStartedActivity
    }

    private fun saves(page: Activity, save: Int) {
        page.findViewById<View>(save).performClick()
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }

    private fun savesToTemplates(page: Activity, save: Int) {
        saves(page, save)
        val saved = DotSharedPreUtils.getInstance().getDataList<String>("templates").first()
        assertTrue(File(saved).length() > 0)
    }

    @Test
    fun oldPhotoEffectIsShownAndSaved() {
        val page = throughEntry(homeEntry(R.id.tv_lzp), appFile("old.jpg", jpeg(0x8a7a60)))
        assertEquals(2, page.intent.getIntExtra("type", 0))
        assertTrue(effectDone())
        savesToTemplates(page, R.id.tv_picture_lzpxf_save)
    }

    @Test
    fun ageEffectRerunsWithTheChosenAge() {
        val page = throughEntry(homeEntry(R.id.tv_nlbh), appFile("face.jpg", jpeg(0xd0a080)))
        assertTrue(effectDone())
        val label = page.findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
        assertEquals("5岁的你", label.text)
        label.performClick()
        val ages = ShadowDialog.getLatestDialog()
        ages.findViewById<RadioButton>(R.id.rb_age_old).isChecked = true
        ages.findViewById<View>(R.id.tv_age_confirm).performClick()
        assertEquals("70岁的你", label.text)
        assertTrue(effectDone())
    }

    @Test
    fun failedEffectShowsTheFailDialog() {
        val page = start(DotLzpxfActivity::class.java,
            Intent().putExtra("type", 2).putExtra("imageUri", appFile("broken.jpg", "not a picture".toByteArray()).path))
        assertTrue(!effectDone())
        page.findViewById<View>(R.id.tv_picture_lzpxf_save).performClick()
        assertTrue(!page.isFinishing)
    }

    @Test
    fun twoPicturesAreCombined() {
        val page = throughEntry(Intent().putExtra("type", 7), appFile("a.jpg", jpeg(0xff0000)), appFile("b.jpg", jpeg(0x0000ff)))
        assertNotNull(page.intent.getStringExtra("imageUri_one"))
        assertTrue(effectDone())
        savesToTemplates(page, R.id.tv_picture_lzpxf_save)
    }

    @Test
    fun cartoonStylesAreFetchedOnceAndCached() {
        val page = start(DotHSRxmhPictureHcActivity::class.java, Intent().putExtra("imageUri", appFile("me.jpg", jpeg(0x405060)).path))
        page.findViewById<View>(R.id.rl_rmf).performClick()
        assertTrue(effectDone())
        val first = page.bitmap1
        page.findViewById<View>(R.id.rl_mengm).performClick()
        assertTrue(effectDone())
        afterDebounce()
        page.findViewById<View>(R.id.rl_rmf).performClick()
        assertSame(first, page.bitmap1)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.view_select_1).visibility)
        saves(page, R.id.tv_save)
    }

    @Test
    fun hairStylesAreFetchedOnceAndCached() {
        val page = start(DotBbfxActivity::class.java, Intent().putExtra("imageUri", appFile("hair.jpg", jpeg(0x302010)).path))
        page.findViewById<View>(R.id.rl_picture_bbfx_zhifa).performClick()
        assertTrue(effectDone())
        val straight = page.bitmap5
        page.findViewById<View>(R.id.rl_picture_bbfx_liuhai).performClick()
        assertTrue(effectDone())
        afterDebounce()
        page.findViewById<View>(R.id.rl_picture_bbfx_zhifa).performClick()
        assertSame(straight, page.bitmap5)
        savesToTemplates(page, R.id.tv_picture_bbfx_save)
    }

    @Test
    fun livePhotoIsPlayedAndSaved() {
        val page = start(DotHzpActivity::class.java, Intent().putExtra("imageUri", appFile("live.jpg", jpeg(0x60a0c0)).path))
        assertTrue(effectDone())
        assertEquals(View.VISIBLE, page.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).visibility)
        saves(page, R.id.tv_picture_hzp_save)
    }
}

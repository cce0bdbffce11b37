/*
 * Drives the document camera flow under Robolectric. A home entry or a bare intent opens the
 * camera screen and pictures are picked into it. The preview screen is then built from the intent
 * the camera screen started. Confirming in the preview hands its result back to the camera screen
 * by hand, and the camera screen then saves a document. The saved row is read from the FileDao
 * that Koin provides and checked for its type, card type and page files. Other tests cover
 * retaking a page, adding a watermark and the confirmation shown on leaving.
 */
package com.gm.scan.onedot

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.gm.scan.onedot.dao.FileDao
import com.gm.scan.onedot.dao.FileDaoBean
import com.gm.scan.onedot.ui.camera.DotCameraNewActivity
import com.gm.scan.onedot.ui.camera.DotPhotoPreviewActivity
import com.gm.scan.onedot.ui.home.DotCertificateScanActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    /**
     * Resolved from Koin's global context on each use rather than once when the test object is
     * built.
     */
    private val dao get() = GlobalContext.get().get<FileDao>()

    /**
     * Robolectric's setup runs create, start, resume and visible in turn, so the returned activity
     * is fully shown.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().get()

    /** The camera screen with [pages] taken, and the preview it opens. */
    private fun scan(cameraIntent: Intent, vararg pages: File): Pair<DotCameraNewActivity, DotPhotoPreviewActivity> {
        val camera = start(DotCameraNewActivity::class.java, cameraIntent)
        // Picks the files in order; the first test compares saved pages against this same order.
        pages.forEach { pick(camera, it) }
        camera.findViewById<View>(R.id.tv_next).performClick()
        // Robolectric records started activities but does not run them, so the preview is built
        // from the intent the camera screen recorded.
        return camera to start(DotPhotoPreviewActivity::class.java, shadowOf(camera).nextStartedActivity)
    }

    /** Confirms in the preview and hands its result back to the camera screen. */
    private fun confirm(camera: Activity, preview: Activity) {
        preview.findViewById<View>(R.id.tv_confirm).performClick()
        val previewShadow = shadowOf(preview)
        // Confirming must finish the preview; otherwise it has no result to pass on.
        assertTrue(preview.isFinishing)
        // Results are not delivered between activities here, so the preview's code and data are
        // fed in by hand; the request intent names the preview class so that it matches the camera
        // screen's earlier start and its request code is found.
        shadowOf(camera).receiveResult(Intent(camera, DotPhotoPreviewActivity::class.java), previewShadow.resultCode, previewShadow.resultIntent)
        // Idles until the camera screen finishes, which these tests take as the point where the
        // document has been stored.
        idleUntil("the saved document") { camera.isFinishing }
    }

    /**
     * A document's images field holds a JSON array of page file paths; this reads it back as a
     * list.
     */
    private fun savedPages(doc: FileDaoBean) = Gson().fromJson(doc.images, Array<String>::class.java).toList()

    private fun entry(id: Int): Intent {
        // Launches the home screen, clicks the given entry and returns the intent it started,
        // without building that screen.
        val home = launchApp().get() as FragmentActivity
        home.findViewById<View>(id).performClick()
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun documentScanIsSavedOnceAndListed() {
        // Two pages, later matched to the saved pages by file size, in order.
        val pages = arrayOf(appFile("p1.jpg", jpeg(0x101010)), appFile("p2.jpg", jpeg(0x202020)))
        val launched = launchApp()
        val home = launched.get() as FragmentActivity
        home.findViewById<View>(R.id.tv_wdsm).performClick()
        val (camera, preview) = scan(shadowOf(home).nextStartedActivity, *pages)
        // Both picked pages must reach the preview's pager.
        assertEquals(2, preview.findViewById<ViewPager2>(R.id.imgs_viewpager).adapter!!.itemCount)
        confirm(camera, preview)
        // single() fails unless exactly one row was stored, so a double save fails the test.
        val saved = dao.queryAll().single()
        // Type 0 is the contentType that the tv_wdsm entry passes, as the entries test in HomeTest
        // checks.
        assertEquals(0, saved.type)
        // Compares byte sizes page by page, so the saved files must keep the picked files' length
        // even when they sit under new paths.
        assertEquals(pages.map { it.readBytes().size }, savedPages(saved).map { File(it).readBytes().size })
        // The list is expected to show the new document once the home screen resumes, with a count
        // of 1 in the label.
        launched.pause().resume()
        idleUntil("the home list") { home.findViewById<TextView>(R.id.tv_all).text == "所有文档（1）" }
    }

    @Test
    fun retakeReplacesTheShownPage() {
        // A bare intent with contentType 0 opens the camera directly, without the home screen.
        val (_, preview) = scan(Intent().putExtra("contentType", 0), appFile("a.jpg", jpeg(1)), appFile("b.jpg", jpeg(2)))
        // Shows the second page, so the retake targets index 1.
        preview.findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(1, false)
        preview.findViewById<View>(R.id.tv_retake).performClick()
        // Retaking asks for confirmation first; confirming the tip starts the camera screen again.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_tip_confirm).performClick()
        val retake = shadowOf(preview).nextStartedActivity
        // The isagin extra set to 1 marks this camera start as a retake.
        assertEquals(1, retake.getIntExtra("isagin", 0))
        val camera = start(DotCameraNewActivity::class.java, retake)
        pick(camera, appFile("new.jpg", jpeg(3)))
        // In retake mode a single picked picture finishes the camera screen at once, with no next
        // button.
        assertTrue(camera.isFinishing)
        // Feeds the camera's result back to the preview by hand, as confirm does for the other
        // direction.
        shadowOf(preview).receiveResult(retake, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        // The returned path must replace the page at index 1.
        assertEquals(shadowOf(camera).resultIntent.getStringExtra("path"), preview.photos!!.paths[1])
        // Replacement, not addition: the page count stays at two.
        assertEquals(2, preview.photos!!.paths.size)
    }

    @Test
    fun watermarkedPagesAreReturnedAndSaved() {
        // Goes through the tv_shuiyin entry, which HomeTest shows passes contentType 4.
        val (camera, preview) = scan(entry(R.id.tv_shuiyin), appFile("w.jpg", jpeg(0xeeeeee)))
        preview.findViewById<View>(R.id.tv_watermark).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_content).setText("仅供测试")
        dialog.findViewById<View>(R.id.tv_edit_confirm).performClick()
        // Watermarking writes a separate file, kept in marketPhotos, and leaves the page in photos
        // as it was.
        val marked = preview.marketPhotos!!.paths.single()
        assertNotEquals(preview.photos!!.paths.single(), marked)
        assertTrue(File(marked).length() > 0)
        confirm(camera, preview)
        val saved = dao.queryAll().single()
        // The stored type matches the entry's contentType 4.
        assertEquals(4, saved.type)
        // Only the watermarked path is saved, not the original page.
        assertEquals(listOf(marked), savedPages(saved))
    }

    @Test
    fun certificateScanKeepsTheCardType() {
        // The certificate entry opens a list of card kinds first, not the camera.
        val certificates = start(DotCertificateScanActivity::class.java, entry(R.id.tv_zjsm))
        val list = certificates.findViewById<RecyclerView>(R.id.rcv_jz)
        assertEquals(9, list.adapter!!.itemCount)
        // A RecyclerView creates no view holders until it is measured and laid out, so this forces
        // a layout before row 4 is looked up.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        val cameraIntent = shadowOf(certificates).nextStartedActivity
        // Card entries start the camera with contentType 2.
        assertEquals(2, cameraIntent.getIntExtra("contentType", 0))
        val (camera, preview) = scan(cameraIntent, appFile("card.jpg", jpeg(0x777777)))
        confirm(camera, preview)
        // The card kind picked at row 4 is stored as the document's cardType.
        assertEquals("护照", dao.queryAll().single().cardType)
    }

    @Test
    fun backTipAsksBeforeLeaving() {
        val (_, preview) = scan(Intent().putExtra("contentType", 0), appFile("x.jpg", jpeg(0)))
        // Back from the preview asks first instead of finishing.
        preview.findViewById<View>(R.id.iv_back).performClick()
        val tip = ShadowDialog.getLatestDialog()
        // The tip text must match exactly.
        assertEquals("确定放弃当前的扫描吗？", tip.findViewById<TextView>(R.id.tv_tip_content).text)
        // The page stays open until the tip is confirmed.
        assertTrue(!preview.isFinishing)
        tip.findViewById<View>(R.id.tv_tip_confirm).performClick()
        assertTrue(preview.isFinishing)
    }
}

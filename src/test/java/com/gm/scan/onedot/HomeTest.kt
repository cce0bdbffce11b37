/*
 * Checks the home document list against rows inserted straight into the Koin-provided FileDao
 * before each launch. Documents and folders are FileDaoBean rows whose images or fileDaoBeans
 * fields hold Gson JSON, and folders nest further folders and documents inside that JSON. Each
 * test launches the app, waits on the list adapter's titles, and works the screen through clicks,
 * long clicks, dialogs and dialog fragments. Many tests then destroy and relaunch the activity to
 * show that changes at every nesting level reached the database. The rest follow entries to
 * search, settings, opened documents and camera screens by reading the intents the home activity
 * started.
 */
package com.gm.scan.onedot

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.gm.scan.onedot.dao.FileDao
import com.gm.scan.onedot.dao.FileDaoBean
import com.gm.scan.onedot.dao.Photo
import com.gm.scan.onedot.ui.camera.DotCameraNewActivity
import com.gm.scan.onedot.ui.home.DotHomeFragmentScan
import com.gm.scan.onedot.ui.home.DotScanComplateActivity
import com.gm.scan.onedot.ui.huoshan.page.DotFunctionalDisplayActivity
import com.gm.scan.onedot.ui.mine.DotAboutUsActivity
import com.gm.scan.onedot.ui.mine.DotPreviewPhotoActivity
import com.gm.scan.onedot.ui.mine.DotProtectActivity
import com.gm.scan.onedot.ui.mine.DotSearchActivity
import com.gm.scan.onedot.util.DotMmkvUtil
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Resolved from Koin's global context on each use.
     */
    private val dao get() = GlobalContext.get().get<FileDao>()
    /**
     * Set by launch; the getters below read through it, so using them before a launch throws.
     */
    private lateinit var launched: ActivityController<out Activity>
    private val activity get() = launched.get() as androidx.fragment.app.FragmentActivity
    /**
     * Finds the scan fragment among the activity's fragments; first throws if none is attached.
     */
    private val home get() = activity.supportFragmentManager.fragments.first { it is DotHomeFragmentScan } as DotHomeFragmentScan
    private val list get() = home.requireView().findViewById<RecyclerView>(R.id.rv_document)

    /**
     * Creates a page picture through appFile and returns its path.
     */
    private fun page(name: String) = appFile("$name.jpg", jpeg(0x336699)).path

    /**
     * Each document holds two page paths as a JSON array, so sharing two documents sends 4 files;
     * a larger time sorts as newer.
     */
    private fun doc(title: String, time: Long, type: Int = 0) =
        FileDaoBean(title = title, creatTime = time, type = type, images = Gson().toJson(listOf(page(title), page("$title-2"))))

    /**
     * Stores the children as a JSON array in fileDaoBeans; nesting folder calls builds deeper
     * levels inside one root row.
     */
    private fun folder(title: String, time: Long, vararg children: FileDaoBean) =
        FileDaoBean(title = title, isFolder = true, creatTime = time, fileDaoBeans = Gson().toJson(children))

    private fun launch() {
        launched = launchApp()
    }

    /**
     * Reads titles from the adapter's data rather than from views, so rows outside the laid-out
     * area still count.
     */
    private fun titles() = (list.adapter as com.gm.scan.onedot.adapter.DotMineHomeDocumentAdapter).data.map { it.title }

    /**
     * Lays the list out on every check and idles until the adapter's titles equal the expected
     * ones exactly and in order.
     */
    private fun showsTitles(vararg expected: String) = idleUntil("titles ${expected.toList()}") {
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        titles() == expected.toList()
    }

    private fun item(position: Int): View {
        // An exact width of 1080 and a height of 4000 make holders exist for the asked row; the !!
        // fails if the row is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(id: Int) = home.requireView().findViewById<View>(id).performClick()
    private fun shown(id: Int) = home.requireView().findViewById<View>(id).visibility == View.VISIBLE
    private fun text(id: Int) = home.requireView().findViewById<TextView>(id).text.toString()
    private fun nextStarted(): Intent = shadowOf(activity).nextStartedActivity

    /**
     * With no text it confirms a tip dialog; with text it fills the edit dialog's field and
     * confirms that dialog instead.
     */
    private fun confirmDialog(text: String? = null) {
        val dialog = ShadowDialog.getLatestDialog()
        text?.let { dialog.findViewById<EditText>(R.id.et_content).setText(it) }
        dialog.findViewById<View>(if (text == null) R.id.tv_tip_confirm else R.id.tv_edit_confirm).performClick()
    }

    /**
     * Idles the main looper first so that the dialog fragment's commit has run before it is looked
     * up by tag in the home fragment's child manager.
     */
    private fun dialogFragment(tag: String) = shadowOf(android.os.Looper.getMainLooper()).idle().let {
        (home.childFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    @Test
    fun startShowsSavedDocumentsNewestFirst() {
        // Inserted with times 1, 3 and 2, out of order; the list must show times 3, 2 and 1.
        listOf(doc("发票", 1), folder("合同", 3), doc("笔记", 2)).forEach { dao.insert(it) }
        launch()
        showsTitles("合同", "笔记", "发票")
        // The count label must show 3.
        assertEquals("所有文档（3）", text(R.id.tv_all))
        launched.recreate()
        // After recreate exactly three fragments are attached, so restored fragments are not added
        // a second time.
        assertEquals(3, activity.supportFragmentManager.fragments.size)
        showsTitles("合同", "笔记", "发票")
        // Switching tabs hides the home fragment rather than removing it.
        activity.findViewById<View>(R.id.tv_tab_mortgage).performClick()
        assertTrue(home.isHidden)
    }

    @Test
    fun foldersOpenTwoLevelsAndBackGoesUpOne() {
        // The outer folder holds a second-level folder (time 2, with one document) and a
        // second-level document (time 1).
        dao.insert(folder("工作", 1, folder("二级", 2, doc("三级文档", 3)), doc("二级文档", 1)))
        launch()
        showsTitles("工作")
        item(0).performClick()
        showsTitles("二级", "二级文档")
        // The back button shows only below the root.
        assertEquals(true, shown(R.id.tv_back_level))
        item(0).performClick()
        showsTitles("三级文档")
        // Back goes up one level, not straight to the root.
        click(R.id.tv_back_level)
        showsTitles("二级", "二级文档")
        click(R.id.tv_back_level)
        showsTitles("工作")
        assertFalse(shown(R.id.tv_back_level))
    }

    private fun newFolder(name: String) {
        // Opens the add dialog fragment tagged moreFoldDialog, types the name and confirms.
        click(R.id.iv_add_fold)
        val dialog = dialogFragment("moreFoldDialog")
        dialog.findViewById<EditText>(R.id.et_content).setText(name)
        dialog.findViewById<View>(R.id.tv_edit_confirm).performClick()
    }

    @Test
    fun newFoldersAreSavedAtEveryLevel() {
        dao.insert(doc("旧文档", 1))
        launch()
        newFolder("新建一")
        // The count goes from 1 to 2 once the new folder is saved at the root.
        idleUntil("the new folder") { text(R.id.tv_all) == "所有文档（2）" }
        showsTitles("新建一", "旧文档")
        item(0).performClick()
        newFolder("子文件夹")
        showsTitles("子文件夹")
        // Below the root a new folder is stored inside its parent row's fileDaoBeans JSON, not as
        // a row, so the test searches that text.
        idleUntil("the saved child") { dao.queryAll().any { it.fileDaoBeans?.contains("子文件夹") == true } }
        item(0).performClick()
        newFolder("深处新夹")
        showsTitles("深处新夹")
        idleUntil("the saved grandchild") { dao.queryAll().any { it.fileDaoBeans?.contains("深处新夹") == true } }

        // Fully destroys and relaunches, so only the database can restore the tree.
        launched.pause().stop().destroy()
        launch()
        showsTitles("新建一", "旧文档")
        // Only two rows exist at the root, ordered here by creatTime.
        assertEquals(listOf("新建一", "旧文档"), dao.queryAll().sortedByDescending { it.creatTime }.map { it.title })
        item(0).performClick()
        showsTitles("子文件夹")
        item(0).performClick()
        showsTitles("深处新夹")
    }

    @Test
    fun sortDialogOrdersTheCurrentLevel() {
        // By default the times 3, 2 and 1 set the order.
        listOf(doc("乙", 1, type = 4), doc("甲", 2, type = 0), doc("丙", 3, type = 1)).forEach { dao.insert(it) }
        launch()
        showsTitles("丙", "甲", "乙")
        // Opens sortDialog, picks an option, then idles a second so that the choice is handled and
        // the list is updated.
        fun sortBy(id: Int) {
            click(R.id.iv_sort)
            dialogFragment("sortDialog").findViewById<View>(id).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        }
        // Reverse creation order shows the oldest first: times 1, 2 and 3.
        sortBy(R.id.create_time_invert_sort)
        showsTitles("乙", "甲", "丙")
        sortBy(R.id.file_name_invert_sort)
        showsTitles("乙", "丙", "甲")
    }

    private fun choose(vararg positions: Int) {
        // Long-clicks row 0 to enter selection mode, then clicks the check icon of each given row.
        item(0).performLongClick()
        positions.forEach { item(it).findViewById<View>(R.id.iv_click).performClick() }
    }

    @Test
    fun chosenDocumentsAreSharedAndRenameNeedsOneFile() {
        listOf(doc("一", 1), doc("二", 2)).forEach { dao.insert(it) }
        launch()
        showsTitles("二", "一")
        choose(0)
        // With one row chosen, the bottom bar and rename both show.
        assertEquals(true, shown(R.id.ly_buttom_action))
        assertEquals(true, shown(R.id.tv_rename))
        // A second choice hides rename, which needs exactly one chosen item.
        item(1).findViewById<View>(R.id.iv_click).performClick()
        assertFalse(shown(R.id.tv_rename))
        click(R.id.tv_share)
        val chooser = nextStarted()
        // Sharing goes through a chooser that wraps a send intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Two documents of two pages each give 4 stream URIs.
        assertEquals(4, sent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
        // Sharing ends selection mode.
        assertFalse(shown(R.id.ly_buttom_action))
    }

    @Test
    fun deleteRemovesOnlyChosenItemsAtEveryLevel() {
        listOf(doc("留下", 1), doc("删掉", 2)).forEach { dao.insert(it) }
        // The nested folder adds a third level, whose deletions must be written back into the
        // outer root row's JSON.
        dao.insert(folder("外层", 3, folder("子文件夹", 3, doc("深处留下", 1), doc("深处删除", 2)), doc("子留下", 1), doc("子删除", 2)))
        launch()
        showsTitles("外层", "删掉", "留下")
        fun delete(position: Int) {
            choose(position)
            click(R.id.tv_delete)
            confirmDialog()
        }
        // At the root, row 1 is the time-2 document.
        delete(1)
        showsTitles("外层", "留下")
        item(0).performClick()
        showsTitles("子文件夹", "子删除", "子留下")
        // Inside the folder the children have times 3, 2 and 1, so row 1 is the time-2 document.
        delete(1)
        showsTitles("子文件夹", "子留下")
        item(0).performClick()
        showsTitles("深处删除", "深处留下")
        // At the deepest level the times are 2 and 1, so row 0 is the time-2 document.
        delete(0)
        showsTitles("深处留下")
        // The root keeps only the two expected rows, and the nested JSON keeps only the surviving
        // deep document.
        idleUntil("the saved folders") {
            dao.queryAll().map { it.title } == listOf("外层", "留下") &&
                dao.queryAll()[0].fileDaoBeans!!.let { "深处留下" in it && "深处删除" !in it }
        }

        // The relaunch shows each deletion survived in storage.
        launched.pause().stop().destroy()
        launch()
        showsTitles("外层", "留下")
        item(0).performClick()
        showsTitles("子文件夹", "子留下")
        item(0).performClick()
        showsTitles("深处留下")
    }

    @Test
    fun renameChangesOnlyThatItemAtEveryLevel() {
        dao.insert(doc("旧名", 1))
        dao.insert(folder("甲", 2, folder("乙", 2, doc("深", 3)), doc("子", 1)))
        // This folder is never touched, so its stored JSON must stay exactly as built.
        dao.insert(folder("丙", 3, doc("丙文档", 1)))
        launch()
        showsTitles("丙", "甲", "旧名")
        fun rename(position: Int, name: String) {
            // Renames the chosen row through the edit dialog; the title changes in place and
            // selection mode ends.
            choose(position)
            click(R.id.tv_rename)
            confirmDialog(name)
            assertEquals(name, item(position).findViewById<TextView>(R.id.tv_title).text)
            assertFalse(shown(R.id.ly_buttom_action))
        }
        // At the root, row 2 is the time-1 document.
        rename(2, "新名")
        item(1).performClick()
        showsTitles("乙", "子")
        rename(1, "子新")
        item(0).performClick()
        showsTitles("深")
        rename(0, "深新")
        // A rename at the deepest level must reach the root folder row's JSON.
        idleUntil("the saved names") { dao.queryAll().first { it.title == "甲" }.fileDaoBeans!!.contains("深新") }

        launched.pause().stop().destroy()
        launch()
        showsTitles("丙", "甲", "新名")
        // Renames add no rows.
        assertEquals(3, dao.queryAll().size)
        // The untouched folder's stored JSON must equal a fresh serialisation of its child, field
        // for field.
        assertEquals(Gson().toJson(arrayOf(doc("丙文档", 1))), dao.queryAll().first { it.title == "丙" }.fileDaoBeans)
        item(1).performClick()
        showsTitles("乙", "子新")
        item(0).performClick()
        showsTitles("深新")
    }

    @Test
    fun documentsOpenWithTheirPages() {
        // A type 0 and a type 5 document, to show that each opens a different screen.
        listOf(doc("扫描件", 2), doc("译文", 1, type = 5)).forEach { dao.insert(it) }
        launch()
        showsTitles("扫描件", "译文")
        item(0).performClick()
        val scan = nextStarted()
        // A type 0 document opens the scan result screen, which shows its title and both pages.
        assertEquals(DotScanComplateActivity::class.java.name, scan.component!!.className)
        val pages = Robolectric.buildActivity(DotScanComplateActivity::class.java, scan).setup().get()
        assertEquals("扫描件", pages.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(2, pages.findViewById<RecyclerView>(R.id.rv_pages).adapter!!.itemCount)
        item(1).performClick()
        val preview = nextStarted()
        // A type 5 document opens the photo preview, which receives a Photo extra carrying its
        // title.
        assertEquals(DotPreviewPhotoActivity::class.java.name, preview.component!!.className)
        assertEquals("译文", (preview.getSerializableExtra("photos") as Photo).title)
    }

    @Test
    fun searchFindsDocumentsInFoldersAndOpensThem() {
        // One match sits inside a folder, one at the root, and one row does not match.
        dao.insert(folder("资料", 1, doc("购房合同", 1)))
        dao.insert(doc("租房合同", 2))
        dao.insert(doc("菜谱", 3))
        launch()
        click(R.id.iv_search)
        val search = Robolectric.buildActivity(DotSearchActivity::class.java, nextStarted()).setup().get()
        search.findViewById<EditText>(R.id.et_search).setText("合同")
        val results = search.findViewById<RecyclerView>(R.id.rv_search)
        // Both matches are found, including the one inside the folder.
        idleUntil("search results") { results.adapter!!.itemCount == 2 }
        results.measure(0, 0); results.layout(0, 0, 1080, 2000)
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(search).nextStartedActivity
        assertEquals(DotScanComplateActivity::class.java.name, opened.component!!.className)
        // The first result must be the root-level match, and it opens the scan result screen.
        assertEquals("租房合同", (opened.getSerializableExtra("photos") as Photo).title)
    }

    @Test
    fun settingsLeadToAboutWithTheVersion() {
        launch()
        click(R.id.iv_setting)
        val settings = Robolectric.buildActivity(DotProtectActivity::class.java, nextStarted()).setup().get()
        settings.findViewById<View>(R.id.tv_about).performClick()
        val about = shadowOf(settings).nextStartedActivity
        assertEquals(DotAboutUsActivity::class.java.name, about.component!!.className)
        val page = Robolectric.buildActivity(DotAboutUsActivity::class.java, about).setup().get()
        // The about page shows the version label V1.0.0.
        assertEquals("V1.0.0", page.findViewById<TextView>(R.id.tv_version).text)
    }

    @Test
    fun entriesOpenTheirScreensWithTheirType() {
        launch()
        // Six entries open the camera screen with their contentType; each click must start exactly
        // one activity, because nextStartedActivity takes one from the queue per loop.
        mapOf(R.id.tv_wdsm to 0, R.id.tv_ptsz to 1, R.id.tv_shuiyin to 4, R.id.tv_pzfy to 5, R.id.tv_hjsb to 6, R.id.tv_sjfx to 7)
            .forEach { (id, type) ->
                click(id)
                val intent = nextStarted()
                assertEquals(DotCameraNewActivity::class.java.name, intent.component!!.className)
                assertEquals(type, intent.getIntExtra("contentType", -1))
            }
        // These two entries open the display page with a type extra instead.
        mapOf(R.id.tv_lzp to 2, R.id.tv_nlbh to 4).forEach { (id, type) ->
            click(id)
            val intent = nextStarted()
            assertEquals(DotFunctionalDisplayActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getIntExtra("type", -1))
        }
    }

    @Test
    fun refreshFlagReloadsTheRootOnResume() {
        dao.insert(folder("目录", 1, doc("内页", 1)))
        launch()
        showsTitles("目录")
        item(0).performClick()
        showsTitles("内页")
        // The row is added without the screen knowing, so it shows only because the isrefresh flag
        // is set.
        dao.insert(doc("新扫描", 2))
        DotMmkvUtil.set("isrefresh", true)
        // On resume the list reloads at the root, leaving the open folder, and the back button
        // hides.
        launched.pause().resume()
        showsTitles("新扫描", "目录")
        assertFalse(shown(R.id.tv_back_level))
        // The flag is cleared after use, so the reload happens only once.
        assertFalse(DotMmkvUtil.getBooleanNew("isrefresh"))
    }
}

/*
 * Resolves view models from Koin's GlobalContext and checks the LiveData each one publishes after
 * a server call or a database write. await idles the main looper until the value is set and passes
 * its check. Status values stay set between calls, so a later step passes a predicate to wait for
 * its own status.
 */
package com.gm.scan.onedot

import com.gm.scan.onedot.bean.DotAppListRequest
import com.gm.scan.onedot.bean.DotFeedbackBean
import com.gm.scan.onedot.dao.FileDaoBean
import com.gm.scan.onedot.vm.CameraViewModel
import com.gm.scan.onedot.vm.FeedbackViewMode
import com.gm.scan.onedot.vm.InstallAppViewModel
import com.gm.scan.onedot.vm.queryFileList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    /**
     * The reified type parameter lets Koin resolve the instance by its class alone.
     */
    private inline fun <reified T : Any> viewModel(): T = GlobalContext.get().get()

    @Before
    fun setUp() = startStandIn()

    @Test
    fun feedbackHoldsTheServersAnswer() {
        val vm = viewModel<FeedbackViewMode>()
        vm.getFeedback(DotFeedbackBean("很好"))
        assertEquals("已收到：很好", vm.feedback.await())
    }

    @Test
    fun installAppFillsApps() {
        val vm = viewModel<InstallAppViewModel>()
        vm.getApps(DotAppListRequest("Scan, Notes"))
        // The comma-separated names come back as separate apps, without the space after the comma.
        assertEquals(listOf("Scan", "Notes"), vm.apps.await().map { it.appName })
    }

    @Test
    fun cameraViewModelKeepsDocumentsInSqlite() {
        val vm = viewModel<CameraViewModel>()
        fun rows(): List<FileDaoBean> {
            // Clearing the value first makes await wait for this query's list and not return the
            // previous one.
            vm.fileList.value = null
            vm.queryFileList()
            return vm.fileList.await()!!
        }
        val doc = FileDaoBean(title = "合同", creatTime = 1L, images = "[\"/a.jpg\"]")
        vm.insertFile(doc, "save_insert")
        assertEquals("save_insert", vm.status.await())
        // After insertion, the document object carries the same id the view model publishes.
        assertEquals(doc.id.toLong(), vm.id.value)

        vm.insertData(FileDaoBean(title = "文件夹", isFolder = true, creatTime = 2L))
        // The folder is listed before the document.
        assertEquals(listOf("文件夹", "合同"), rows().map { it.title })

        doc.title = "合同二"
        vm.updateFile(doc, "renamed")
        vm.status.await { it == "renamed" }
        doc.fileDaoBeans = "[]"
        // insertData with an existing id replaces that row and does not add a second one, which
        // the single() checks below confirm.
        vm.insertData(doc)
        assertEquals("合同二", rows().single { it.id == doc.id }.title)
        assertEquals("[]", rows().single { it.id == doc.id }.fileDaoBeans)

        vm.deleteFile(doc, "deleted")
        vm.status.await { it == "deleted" }
        // Only the folder is left at this point, so single() returns it for deletion.
        vm.deleteData(rows().single())
        assertTrue(rows().isEmpty())
    }
}

package com.gm.scan.onedot

import androidx.lifecycle.viewModelScope
import com.gm.scan.onedot.bean.DotAppListRequest
import com.gm.scan.onedot.bean.DotFeedbackBean
import com.gm.scan.onedot.dao.FileDaoBean
import com.gm.scan.onedot.vm.CameraViewModel
import com.gm.scan.onedot.vm.FeedbackViewMode
import com.gm.scan.onedot.vm.InstallAppViewModel
import com.gm.scan.onedot.vm.MainViewModel
import com.gm.scan.onedot.vm.queryFileList
import com.gm.scan.onedot.vm.redWine
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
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
        assertEquals(listOf("Scan", "Notes"), vm.apps.await().map { it.appName })
        assertNotNull(viewModel<MainViewModel>())
    }

    @Test
    fun cameraViewModelKeepsDocumentsInSqlite() {
        val vm = viewModel<CameraViewModel>()
        fun rows(): List<FileDaoBean> {
            vm.fileList.value = null
            vm.queryFileList()
            return vm.getFileList().await()!!
        }
        val doc = FileDaoBean(title = "合同", creatTime = 1L, images = "[\"/a.jpg\"]")
        vm.insertFile(doc, "save_insert")
        assertEquals("save_insert", vm.status.await())
        assertEquals(doc.id.toLong(), vm.id.value)

        vm.insertData(FileDaoBean(title = "文件夹", isFolder = true, creatTime = 2L))
        assertEquals(listOf("文件夹", "合同"), rows().map { it.title })

        doc.title = "合同二"
        vm.updateFile(doc, "renamed")
        vm.status.await { it == "renamed" }
        doc.fileDaoBeans = "[]"
        vm.insertData(doc)
        assertEquals("合同二", rows().single { it.id == doc.id }.title)
        assertEquals("[]", rows().single { it.id == doc.id }.fileDaoBeans)

        vm.deleteFile(doc, "deleted")
        vm.status.await { it == "deleted" }
        vm.deleteData(rows().single())
        assertTrue(rows().isEmpty())
    }

    @Test
    fun cameraViewModelTranslatesAndRecognisesWine() {
        val vm = viewModel<CameraViewModel>()
        fun image(bytes: ByteArray) =
            MultipartBody.Part.createFormData("image", "a.jpg", bytes.toRequestBody("image/jpeg".toMediaType()))
        vm.getTranslation("t", hashMapOf("from" to "en", "to" to "zh"), image(jpeg(0)))
        assertEquals("[en] 40×30", vm.translation.await().sumSrc)
        vm.getTranslation("t", hashMapOf("from" to "en"), image(jpeg(0)))
        assertTrue(vm.tanslationsError.await())

        vm.viewModelScope.launch {
            vm.redWine("t", hashMapOf("image" to Base64.getEncoder().encodeToString(jpeg(0xf0f0e0))))
        }
        assertEquals("白葡萄酒", vm.redWineData.await().result!!.classifyByColor)
    }
}

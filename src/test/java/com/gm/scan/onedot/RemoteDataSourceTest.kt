/*
 * Calls RemoteDataSource directly inside runBlocking, against the server started in setUp, and
 * checks how each reply is mapped into DotResultData. Accepted replies come back as Success. The
 * update check and feedback map refusals to Error. Translation maps both an empty result and an
 * error code to ErrorMessage.
 */
package com.gm.scan.onedot

import com.gm.scan.onedot.bean.DotFeedbackBean
import com.gm.scan.onedot.bean.DotUpdateRequest
import com.gm.scan.onedot.bean.base.DotResultData
import com.gm.scan.onedot.repository.datasource.RemoteDataSource
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteDataSourceTest {
    private val remote = RemoteDataSource()

    @Before
    fun setUp() = startStandIn()

    @Test
    fun updateCheckIsSuccessOnlyForCode200() = runBlocking {
        val ok = remote.getUpdateStatu(DotUpdateRequest("scan", "1.0.0"))
        // The reply repeats the requested version name.
        assertEquals("1.0.0", (ok as DotResultData.Success).data.versionName)
        val bad = remote.getUpdateStatu(DotUpdateRequest("", "1.0.0"))
        // An empty appSource is refused, and the server's message is carried in the exception.
        assertEquals("Failed to appSource is empty", (bad as DotResultData.Error).exception.message)
    }

    @Test
    fun feedbackWithoutContentIsAnError() = runBlocking {
        assertTrue(remote.feedback(DotFeedbackBean("")) is DotResultData.Error)
    }

    @Test
    fun translationMapsErrorCodeAndEmptyData() = runBlocking {
        // Builds fresh form parts for each call.
        fun params() = hashMapOf<String, RequestBody>(
            "from" to "en".toRequestBody(), "to" to "zh".toRequestBody())
        fun image(bytes: ByteArray) =
            MultipartBody.Part.createFormData("image", "a.jpg", bytes.toRequestBody("image/jpeg".toMediaType()))

        val ok = remote.getTranslation("pictrans?access_token=t", params(), image(jpeg(0xffffff)))
        // A blank white picture has no text, so the translation is only the "[zh] " prefix.
        assertEquals("[zh] ", (ok as DotResultData.Success).data.sumDst)
        val empty = remote.getTranslation("pictrans?access_token=t", params(), image(ByteArray(0)))
        // An empty image gives no data, which is reported as an ErrorMessage and not as an Error.
        assertEquals("failed to translation", (empty as DotResultData.ErrorMessage).message)
        val denied = remote.getTranslation("pictrans", params(), image(jpeg(0)))
        // Without access_token in the path, the server's error message comes back as an
        // ErrorMessage.
        assertEquals("Access token invalid", (denied as DotResultData.ErrorMessage).message)
    }
}

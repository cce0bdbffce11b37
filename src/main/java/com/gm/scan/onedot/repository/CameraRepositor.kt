/*
 * Serves the camera screens with document storage and two recognition requests. Database work runs
 * on a private single-thread dispatcher. Callers can therefore suspend from the main thread, and
 * writes happen in the order they were asked for. Each network call goes through safeApiCall,
 * which returns a DotResultData, and puts the access token in the query string of its relative
 * URL.
 */
package com.gm.scan.onedot.repository

import com.gm.scan.onedot.bean.DotCardTypeBean
import com.gm.scan.onedot.bean.RedWineResponse
import com.gm.scan.onedot.bean.TranslationResponse
import com.gm.scan.onedot.bean.base.DotResultData
import com.gm.scan.onedot.dao.FileDao
import com.gm.scan.onedot.dao.FileDaoBean
import com.gm.scan.onedot.repository.datasource.RemoteDataSource
import com.gm.scan.onedot.util.safeApiCall
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URLEncoder
import java.util.concurrent.Executors

/** Saved documents in SQLite, and the recognition requests of the camera screens. */
class CameraRepositor(private val remoteDataSource: RemoteDataSource, private val fileDao: FileDao) {
    /** One thread, so storage work runs in the order it was asked for. */
    private val storage = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Returns the row id, which FileDao.insert also writes into a new bean.
     */
    suspend fun insertFile(bean: FileDaoBean): Long = withContext(storage) { fileDao.insert(bean) }

    suspend fun updateFile(bean: FileDaoBean) = withContext(storage) { fileDao.update(bean) }

    suspend fun deleteFile(bean: FileDaoBean) = withContext(storage) { fileDao.delete(bean) }

    suspend fun getFileList(): MutableList<FileDaoBean>? = withContext(storage) { fileDao.queryAll() }

    /**
     * Builds a fixed list of nine card types anew on each call, so callers may change it.
     */
    fun getCardTypes(): MutableList<DotCardTypeBean> =
        listOf("身份证", "户口本", "驾驶证", "行驶证", "护照", "营业执照", "银行卡", "结婚证", "房产证").mapTo(ArrayList()) { DotCardTypeBean(it) }

    suspend fun getTranslation(
        accessToken: String, params: HashMap<String, Any>, image: MultipartBody.Part
    ): DotResultData<TranslationResponse> = safeApiCall {
        val body = HashMap<String, RequestBody>()
        // Each parameter becomes a plain-text multipart field made from its toString, so the value
        // 1 becomes the text 1.
        params.forEach { (k, v) -> body[k] = v.toString().toRequestBody("text/plain".toMediaType()) }
        // The token is URL-encoded so that characters such as + or / stay intact in the query
        // string.
        remoteDataSource.getTranslation("pictrans?access_token=" + URLEncoder.encode(accessToken, "UTF-8"), body, image)
    }

    suspend fun redWine(accessToken: String, params: HashMap<String, Any>): DotResultData<RedWineResponse> = safeApiCall {
        val body = HashMap<String, String>()
        // Each value becomes a form field through toString.
        params.forEach { (k, v) -> body[k] = v.toString() }
        remoteDataSource.redWine("redwine?access_token=" + URLEncoder.encode(accessToken, "UTF-8"), body)
    }
}

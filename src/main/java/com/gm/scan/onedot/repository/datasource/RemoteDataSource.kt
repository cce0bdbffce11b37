/*
 * Sends requests through the service of a new DotRetrofitClient(1) on each call and turns each
 * response into a DotResultData: Success with the payload, or Error or ErrorMessage.
 * getUpdateStatu and feedback run updateStatu and requestFeedback inside safeApiCall, and
 * getAppList does its status check inside safeApiCall too. redWine and getTranslation call the
 * service outside safeApiCall.
 */
package com.gm.scan.onedot.repository.datasource

import com.gm.scan.onedot.api.DotRetrofitClient
import com.gm.scan.onedot.bean.DotAppListBean
import com.gm.scan.onedot.bean.DotAppListRequest
import com.gm.scan.onedot.bean.DotFeedbackBean
import com.gm.scan.onedot.bean.DotUpdateBean
import com.gm.scan.onedot.bean.DotUpdateRequest
import com.gm.scan.onedot.bean.RedWineResponse
import com.gm.scan.onedot.bean.TranslationResponse
import com.gm.scan.onedot.bean.base.DotResultData
import com.gm.scan.onedot.util.DotObjectUtils
import com.gm.scan.onedot.util.safeApiCall
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.IOException
import java.util.HashMap

class RemoteDataSource {
    /**
     * Result and failure handling come from updateStatu, run within safeApiCall.
     */
    suspend fun getUpdateStatu(request: DotUpdateRequest): DotResultData<DotUpdateBean> {
        return safeApiCall { updateStatu(request) }
    }

    suspend fun feedback(bean: DotFeedbackBean): DotResultData<String> {
        return safeApiCall { requestFeedback(bean) }
    }

    suspend fun getAppList(request: DotAppListRequest): DotResultData<ArrayList<DotAppListBean>> {
        return safeApiCall {
            val response = DotRetrofitClient(1).service.getAppList(request)
            // Only code 200 counts as success. Any other code becomes an Error whose IOException
            // message puts the server message right after "Failed to get apps" with no separator.
            if (response.code == 200) DotResultData.Success(response.data)
            else DotResultData.Error(IOException("Failed to get apps${response.message}"))
        }
    }

    suspend fun redWine(url: String, paramsMap: HashMap<String, String>): DotResultData<RedWineResponse> {
        val response =
            DotRetrofitClient(1).service.redWine(url, paramsMap)
        // Every response that comes back is wrapped in Success, since no status field is checked.
        return DotResultData.Success(response)
    }

    suspend fun getTranslation(url: String, paramsMap: HashMap<String, RequestBody>,
                               filePart: MultipartBody.Part?): DotResultData<TranslationResponse> {
        val response =
            DotRetrofitClient(1).service.getTranslation(url, paramsMap, filePart)
        // A zero error_code alone is not enough: empty data, as judged by DotObjectUtils.isEmpty,
        // still yields ErrorMessage. A nonzero code passes the server's error_msg through.
        return if (response.error_code == 0) {
            if (!DotObjectUtils.isEmpty(response.data))
                DotResultData.Success(response.data)
            else
                DotResultData.ErrorMessage("failed to translation")
        } else {
            DotResultData.ErrorMessage(response.error_msg)
        }
    }

    suspend fun updateStatu(
        request: DotUpdateRequest
    ): DotResultData<DotUpdateBean> {
        val response = DotRetrofitClient(1).service.getUpdate(request)
        // A non-200 code gives an Error whose text is "Failed to " followed by the server message.
        if (response.code == 200) {
            return DotResultData.Success(response.data)
        } else {
            return DotResultData.Error(IOException("Failed to ${response.message}"))
        }
    }

    suspend fun requestFeedback(
        bean: DotFeedbackBean
    ): DotResultData<String> {
        val response = DotRetrofitClient(1).service.getFeedResult(bean)
        // Same rule as updateStatu: code 200 returns the data, and anything else returns an Error
        // carrying the server message.
        if (response.code == 200) {
            return DotResultData.Success(response.data)
        } else {
            return DotResultData.Error(IOException("Failed to get feedback${response.message}"))
        }
    }
}

/*
 * Passes a feedback message to the remote data source and returns its DotResultData outcome as it
 * is, with no threading or error handling of its own.
 */
package com.gm.scan.onedot.repository

import com.gm.scan.onedot.bean.DotFeedbackBean
import com.gm.scan.onedot.bean.base.DotResultData
import com.gm.scan.onedot.repository.datasource.RemoteDataSource

class DotFeedbackRepository(private val remoteDataSource: RemoteDataSource) {
    suspend fun feedback(bean: DotFeedbackBean): DotResultData<String> = remoteDataSource.feedback(bean)
}

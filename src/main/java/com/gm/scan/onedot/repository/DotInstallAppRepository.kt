/*
 * Fetches the app list for an app source from the remote data source and returns its success,
 * failure or error-message outcome as it is.
 */
package com.gm.scan.onedot.repository

import com.gm.scan.onedot.bean.DotAppListBean
import com.gm.scan.onedot.bean.DotAppListRequest
import com.gm.scan.onedot.bean.base.DotResultData
import com.gm.scan.onedot.repository.datasource.RemoteDataSource

class DotInstallAppRepository(private val remoteDataSource: RemoteDataSource) {
    suspend fun getApps(request: DotAppListRequest): DotResultData<ArrayList<DotAppListBean>> =
        remoteDataSource.getAppList(request)
}

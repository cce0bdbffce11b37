/*
 * Fetches red wine data from cameraRepository on the IO dispatcher, then stores the payload in
 * redWineData only when the result is a Success.
 */
package com.gm.scan.onedot.vm

import com.gm.scan.onedot.bean.base.DotResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

/**
 * 请求红酒数据，成功时更新 redWineData
 *
 * @param access_token 访问令牌
 * @param body 参数
 */
suspend fun CameraViewModel.redWine(access_token: String, body:HashMap<String, Any>) {
    // withContext returns to the caller's context before redWineData is assigned.
    val data = withContext(Dispatchers.IO) { cameraRepository.redWine(access_token,body) }
    // Any other result leaves redWineData unchanged.
    if (data is DotResultData.Success){
        redWineData.value = data.data
    }
}

/*
 * Fetches the app list for a request through the repository on the IO dispatcher, then posts a
 * successful list into apps for observers.
 */
package com.gm.scan.onedot.vm

import com.gm.scan.onedot.bean.DotAppListBean
import com.gm.scan.onedot.bean.DotAppListRequest
import com.gm.scan.onedot.repository.DotInstallAppRepository
import com.gm.scan.onedot.vm.base.BaseViewModel
import java.util.ArrayList
import androidx.lifecycle.MutableLiveData
import com.gm.scan.onedot.bean.base.DotResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InstallAppViewModel(private val installAppRepository: DotInstallAppRepository) : BaseViewModel() {
    val apps = MutableLiveData<ArrayList<DotAppListBean>>()
    fun getApps(bean: DotAppListRequest) = launchUI {
        val data = withContext(Dispatchers.IO) { installAppRepository.getApps(bean) }
        // Only a Success result replaces the list; other results keep the previous value.
        // LiveData.value must be set on the main thread.
        if (data is DotResultData.Success) apps.value = data.data
    }
}

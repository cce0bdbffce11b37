/*
 * Exposes a LiveData of an update bean, with the main repository supplied through the constructor.
 */
package com.gm.scan.onedot.vm

import com.gm.scan.onedot.bean.DotUpdateBean
import com.gm.scan.onedot.repository.DotMainRepository
import com.gm.scan.onedot.vm.base.BaseViewModel
import androidx.lifecycle.MutableLiveData

class MainViewModel(private val mainRepository: DotMainRepository) : BaseViewModel() {
    val data = MutableLiveData<DotUpdateBean>()
}

package com.gm.scan.onedot.ui.base

import androidx.lifecycle.ViewModel

/** A [BaseActivity] with a view model from [initVM], observed in [startObserve]. */
abstract class BaseVMActivity<VM : ViewModel> : BaseActivity() {
    val mViewModel: VM by lazy { initVM() }

    abstract fun initVM(): VM
    abstract fun startObserve()

    override fun onReady() = startObserve()
}

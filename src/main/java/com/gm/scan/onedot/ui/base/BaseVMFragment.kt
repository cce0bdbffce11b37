package com.gm.scan.onedot.ui.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel

/** A [BaseFragment] with a view model from [initVM], observed in [startObserve]. */
abstract class BaseVMFragment<VM : ViewModel> : BaseFragment() {
    val mViewModel: VM by lazy { initVM() }

    abstract fun initVM(): VM
    abstract fun startObserve()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startObserve()
    }
}

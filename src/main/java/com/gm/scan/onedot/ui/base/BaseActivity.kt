/*
 * Gives activities a fixed start-up order: the content view first, then initView with the saved
 * state, then initData, then the onReady hook.
 */
package com.gm.scan.onedot.ui.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/** Sets the layout, then initView and initData. */
abstract class BaseActivity : FragmentActivity() {
    abstract fun setLayoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initView(savedInstanceState)
        initData()
        // onReady runs last, so a subclass starts observing only after its views and data are set
        // up.
        onReady()
    }

    /** Runs after initData. */
    protected open fun onReady() {}
}

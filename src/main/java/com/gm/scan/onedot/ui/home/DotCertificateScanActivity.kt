/*
 * Shows card types in a three-column grid and opens the camera screen for the one tapped. initData
 * asks CameraViewModel to load the types, startObserve pushes each non-null list it publishes into
 * the adapter, and a tap sends that item's type with contentType 2 to DotCameraNewActivity.
 */
package com.gm.scan.onedot.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gm.scan.onedot.R
import com.gm.scan.onedot.adapter.DotCardType2Adapter
import com.gm.scan.onedot.ui.base.BaseVMActivity
import com.gm.scan.onedot.ui.camera.DotCameraNewActivity
import com.gm.scan.onedot.util.DotStatusBarUtil
import com.gm.scan.onedot.vm.CameraViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel

class DotCertificateScanActivity : BaseVMActivity<CameraViewModel>() {

    private val mAdapter: DotCardType2Adapter by lazy {
        DotCardType2Adapter(this)
    }

    override fun initData() {
        mViewModel.getCardType()

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this@DotCertificateScanActivity, DotCameraNewActivity::class.java)
            // The tapped item's type must be non-null, since !! throws otherwise; the position
            // indexes the adapter's current list.
            intent.putExtra("cardType",mAdapter.data[position].type!!)
            intent.putExtra("contentType",2)
            startActivity(intent)
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        DotStatusBarUtil.setPaddingSmart(
            this,
            findViewById<RelativeLayout>(R.id.rl_top)
        )
        //黑色字体
        DotStatusBarUtil.darkMode(this)
        findViewById<TextView>(R.id.tv_title).text = "证件扫描"

        // Three spans, vertical, not reversed: items fill rows left to right, so position 4 sits
        // in row 2, column 2.
        val gridLayoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rcv_jz).layoutManager = gridLayoutManager

        findViewById<RecyclerView>(R.id.rcv_jz).adapter = mAdapter

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                finish()
            }
        })

    }

    override fun initVM(): CameraViewModel = getViewModel()

    override fun setLayoutId(): Int = R.layout.activity_jz_scan

    override fun startObserve() {
        mViewModel.getCardTypes().observe(this) {
            // A null value is skipped, so the grid keeps its last list; a non-null one replaces
            // the adapter's data wholesale.
            it?.let {
                mAdapter.setNewInstance(it)
            }
        }
    }
}

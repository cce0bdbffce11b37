/*
 * Shows a Photo passed as the Serializable extra "photos": its title goes in the bar and its page
 * paths in a vertical list. The class is open so DotPreviewPhotoActivity can reuse it unchanged.
 */
package com.gm.scan.onedot.ui.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gm.scan.onedot.R
import com.gm.scan.onedot.adapter.PhotoPagesAdapter
import com.gm.scan.onedot.dao.Photo
import com.gm.scan.onedot.ui.base.BaseActivity

/** A saved document: its title and pages (extra "photos"). */
open class DotScanComplateActivity : BaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_pages

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        // The cast throws when the extra is missing, so every caller must put a Photo under
        // "photos".
        val photo = intent.getSerializableExtra("photos") as Photo
        findViewById<TextView>(R.id.tv_title).text = photo.title
        findViewById<RecyclerView>(R.id.rv_pages).apply {
            layoutManager = LinearLayoutManager(this@DotScanComplateActivity)
            adapter = PhotoPagesAdapter(photo.paths)
        }
    }
}

/*
 * Shows the twelve signs of DotStarTools in a three-column grid and stores the tapped one. A tap
 * writes the one-based position to DotMmkvUtil, sets RESULT_OK and closes, so the screen that
 * started it for a result can reload the horoscope of the new sign. Backing out stores nothing and
 * sets no result.
 */
package com.gm.scan.onedot.ui.constellation

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.scan.onedot.R
import com.gm.scan.onedot.ui.base.BaseActivity
import com.gm.scan.onedot.util.DotMmkvUtil

/** Picks the sign: its position (1..12) is stored under "star_position". */
class DotStarSettingActivity : BaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_star_setting

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "选择星座"
        // getList never returns null and every Star in it has an image, so both !! hold.
        val adapter = object : BaseQuickAdapter<DotStarTools.Star, BaseViewHolder>(R.layout.item_star, DotStarTools.getList()!!.toMutableList()) {
            override fun convert(holder: BaseViewHolder, item: DotStarTools.Star) {
                holder.setImageResource(R.id.iv_star, item.isId!!).setText(R.id.tv_star_name, item.name).setText(R.id.tv_star_time, item.time)
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            DotMmkvUtil.set("star_position", position + 1)
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_star).apply {
            layoutManager = GridLayoutManager(this@DotStarSettingActivity, 3)
            this.adapter = adapter
        }
    }

    override fun initData() {}
}

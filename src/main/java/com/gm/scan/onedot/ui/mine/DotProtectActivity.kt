/*
 * Shows the settings screen: the back arrow closes it, and the about row opens DotAboutUsActivity.
 * initData sets the title and the top bar's padding through DotStatusBarUtil.
 */
package com.gm.scan.onedot.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.gm.scan.onedot.R
import com.gm.scan.onedot.ui.base.BaseActivity
import com.gm.scan.onedot.util.DotStatusBarUtil

/** Settings. */
class DotProtectActivity : BaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_protect

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_about).setOnClickListener {
            startActivity(Intent(this, DotAboutUsActivity::class.java))
        }
    }

    override fun initData() {
        // DotMortgageResultActivity makes the same call, so both top bars are laid out alike.
        DotStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "设置"
    }
}

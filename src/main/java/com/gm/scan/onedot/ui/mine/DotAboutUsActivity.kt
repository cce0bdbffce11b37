/*
 * Shows the about screen: the back arrow closes it, and initData styles the top bar, sets the
 * title and fills in the version.
 */
package com.gm.scan.onedot.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.gm.scan.onedot.R
import com.gm.scan.onedot.ui.base.BaseActivity
import com.gm.scan.onedot.util.DotAppUtils
import com.gm.scan.onedot.util.DotStatusBarUtil

class DotAboutUsActivity : BaseActivity() {
    override fun setLayoutId(): Int = R.layout.ps_activity_about_us_sup

    override fun initView(savedInstanceState: Bundle?) {
        // Closing with finish() ends this screen only.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        DotStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        DotStatusBarUtil.darkMode(this)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"

        val mAppVersionView = findViewById<TextView>(R.id.tv_version)
        // The version name gets a "V" in front, so a version name of 1.2.0 is shown as "V1.2.0".
        mAppVersionView.text = "V" + DotAppUtils.getAppVersionName()
    }
}

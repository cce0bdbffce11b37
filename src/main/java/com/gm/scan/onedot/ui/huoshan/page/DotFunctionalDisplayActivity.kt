/*
 * Collects the photos an effect needs and hands them to that effect's page. The start button opens
 * the camera for a result, and each returned path is appended to pictures. Once enough pictures
 * are gathered, the page for the type is started with the paths and this screen finishes.
 */
package com.gm.scan.onedot.ui.huoshan.page

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.gm.scan.onedot.R
import com.gm.scan.onedot.ui.base.BaseActivity
import com.gm.scan.onedot.ui.camera.DotCameraNewActivity

/**
 * The entry of a photo effect ("type": 1 cartoon, 2 old photo, 3 hair styles, 4 age, 5 live photo,
 * 7 two pictures): the camera screen takes the picture (two for type 7), then the effect's page
 * makes the effect.
 */
class DotFunctionalDisplayActivity : BaseActivity() {
    /**
     * Defaults to 2 when the intent carries no type. titles has no entry for 6 or unknown types,
     * which leaves the title empty.
     */
    private var type = 2
    private val pictures = mutableListOf<String>()

    override fun setLayoutId(): Int = R.layout.activity_functional_display

    override fun initView(savedInstanceState: Bundle?) {
        type = intent.getIntExtra("type", 2)
        findViewById<TextView>(R.id.tv_title).text = titles[type]
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_effect_intro).text =
            if (type == 7) "依次选择两张照片" else "选择一张照片"
        findViewById<TextView>(R.id.tv_effect_start).setOnClickListener {
            startActivityForResult(Intent(this, DotCameraNewActivity::class.java).putExtra("isagin", 1), PICTURE)
        }
    }

    override fun initData() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != PICTURE || resultCode != Activity.RESULT_OK) return
        // A cancelled camera returns early above, so the user can press start again without losing
        // the first picture of type 7.
        pictures.add(data!!.getStringExtra("path")!!)
        if (type == 7 && pictures.size < 2) {
            findViewById<TextView>(R.id.tv_effect_intro).text = "再选择第二张照片"
            return
        }
        // Types 2, 4 and 7 have no page of their own and go to DotLzpxfActivity. imageUri_one is
        // null unless two pictures were taken.
        startActivity(
            Intent(this, pages[type] ?: DotLzpxfActivity::class.java).putExtra("type", type)
                .putExtra("imageUri", pictures[0]).putExtra("imageUri_one", pictures.getOrNull(1))
        )
        finish()
    }

    companion object {
        private const val PICTURE = 200
        private val titles = mapOf(1 to "人像漫画", 2 to "老照片修复", 3 to "百变发型", 4 to "年龄变化", 5 to "会动的照片", 7 to "双人合成")
        private val pages = mapOf(1 to DotHSRxmhPictureHcActivity::class.java, 3 to DotBbfxActivity::class.java, 5 to DotHzpActivity::class.java)
    }
}

/*
 * Shows a wine recognition result handed over in the launching Intent and returns a result code to
 * the caller. `initView` reads the result type and, for type 0, the serialized `ResultResponse`.
 * It then sets the title, builds one text line per non-empty field and wires the back and save
 * buttons. Back returns code 779. Save returns 778, but only from inside the callback passed to
 * `loadFull`.
 */
package com.gm.scan.onedot.ui.camera

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.gm.scan.onedot.R
import com.gm.scan.onedot.bean.ResultResponse
import com.gm.scan.onedot.ui.base.BaseActivity
import com.gm.scan.onedot.util.DotStatusBarUtil
import com.gm.scan.onedot.util.ToastUtils
import com.gm.scan.onedot.ext.loadFull

class DotPhotoResultActivity : BaseActivity() {
    private var image: String? = null
    private var redWineResult: ResultResponse? = null
    /**
     * Read from the "typeResult" extra and defaults to 0. Only 0 has a branch, so any other value
     * leaves `redWineResult` null and the message empty.
     */
    private var type = 0   //结果返回类型；0-拍酒

    override fun setLayoutId(): Int {
        return R.layout.duod_activity_photo_result
    }

    override fun initView(savedInstanceState: Bundle?) {
        DotStatusBarUtil.setPaddingSmart(this, findViewById(R.id.ll_result_top_title))
        DotStatusBarUtil.darkMode(this, false)
        if (intent!=null) {
            type = intent.getIntExtra("typeResult", 0)
            when (type) {
                0 -> {
                    // For type 0 the extra must be present, since the non-null cast throws when
                    // `getSerializableExtra` returns null.
                    redWineResult = intent.getSerializableExtra("redWineResult") as ResultResponse
                    val tvTitle: TextView = findViewById(R.id.tv_title)
                    tvTitle.text = "红酒识别结果"
                }
            }
        }

        val tvRight: TextView = findViewById(R.id.tv_right)
        tvRight.text = "保存"
        // Setting 779 before `finish` lets the caller tell a plain back press apart from a save
        // (778).
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            setResult(779)
            finish()
        }
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            // The toast, the 778 result and `finish` all run inside the callback given to
            // `loadFull`, so they happen only if and when that callback is invoked.
            loadFull(this){
                ToastUtils.showShort("保存成功")
                setResult(778)
                finish()
            }
        }

        // Appends one "label：value\n" line per field, in a fixed order. Null or empty fields are
        // skipped, because `TextUtils.isEmpty` treats null as empty. For example, if only
        // `wineNameCn` and `countryCn` are set, the text is two lines, each ending in a newline.
        var message = ""
        when (type) {
            0 -> {
                if (!TextUtils.isEmpty(redWineResult?.wineNameCn)){
                    message += "红酒名称：${redWineResult?.wineNameCn}\n"
                }
                if (!TextUtils.isEmpty(redWineResult?.countryCn)){
                    message += "国家：${redWineResult?.countryCn}\n"
                }
                if (!TextUtils.isEmpty(redWineResult?.regionCn)){
                    message += "产地：${redWineResult?.regionCn}\n"
                }
                if (!TextUtils.isEmpty(redWineResult?.subRegionCn)){
                    message += "子产地：${redWineResult?.subRegionCn}\n"
                }
                if (!TextUtils.isEmpty(redWineResult?.wineryCn)){
                    message += "酒庄名：${redWineResult?.wineryCn}\n"
                }
                if (!TextUtils.isEmpty(redWineResult?.classifyByColor)){
                    message += "酒类型：${redWineResult?.classifyByColor}\n"
                }
                if (!TextUtils.isEmpty(redWineResult?.classifyBySugar)){
                    message += "糖分类型：${redWineResult?.classifyBySugar}\n"
                }
                if (!TextUtils.isEmpty(redWineResult?.color)){
                    message += "色泽：${redWineResult?.color}\n"
                }
                if (!TextUtils.isEmpty(redWineResult?.grapeCn)){
                    message += "葡萄品种：${redWineResult?.grapeCn}\n"
                }
                if (!TextUtils.isEmpty(redWineResult?.tasteTemperature)){
                    message += "品尝温度：${redWineResult?.tasteTemperature}\n"
                }
                if (!TextUtils.isEmpty(redWineResult?.description)){
                    message += "酒品描述：${redWineResult?.description}\n"
                }
            }
        }

        val mPhotoResultTv: TextView = findViewById(R.id.tv_photo_result_message)
        mPhotoResultTv.text = message
    }

    /**
     * Left empty, because all setup happens in `initView`.
     */
    override fun initData() {

    }
}

/*
 * Shows the pages from the camera screen in a pager, and the content type decides which action
 * buttons are visible. Retake opens the camera screen in retake mode with code 600 and swaps the
 * returned path into photos at aginIndex. Watermarking writes marked copies into marketPhotos,
 * which the pager prefers over photos until a retake clears it. Translation and wine recognition
 * report back through the view model's LiveData, observed in startObserve. The listener classes
 * read and set the public fields here, and results go back to the camera screen as 999 with the
 * pages in "photos".
 */
package com.gm.scan.onedot.ui.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.gm.scan.onedot.R
import com.gm.scan.onedot.adapter.PhotoPagesAdapter
import com.gm.scan.onedot.bean.WordsResultBean
import com.gm.scan.onedot.dao.Photo
import com.gm.scan.onedot.dialog.DotCommonTipDialog
import com.gm.scan.onedot.dialog.DotTipLisenter
import com.gm.scan.onedot.dialog.EditContentDialog
import com.gm.scan.onedot.dialog.IdentifyTextDialog
import com.gm.scan.onedot.dialog.ProgressDialog
import com.gm.scan.onedot.ui.base.BaseVMActivity
import com.gm.scan.onedot.ui.zsscan.OcrUtilDot
import com.gm.scan.onedot.ui.zsscan.ZsOcrInit
import com.gm.scan.onedot.util.RxUtils
import com.gm.scan.onedot.util.ToastUtils
import com.gm.scan.onedot.vm.CameraViewModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * The pages just taken. Retake replaces one page, confirm hands them back to the camera screen,
 * and the content type adds its own step: text recognition (1, 7), watermark (4), translation (5)
 * or wine recognition (6).
 */
class DotPhotoPreviewActivity : BaseVMActivity<CameraViewModel>() {
    var contentType = 0
    var photos: Photo? = null
    /** The pages with the watermark drawn on them. */
    var marketPhotos: Photo? = null
    var isEdit = false
    var cardType: String? = null
    var dialog: ProgressDialog? = null
    var commonTipDialog: DotCommonTipDialog? = null
    /** The page a retake replaces. */
    var aginIndex = 0
    var identifyText: MutableList<WordsResultBean>? = null
    /**
     * The pager is looked up on each access rather than cached.
     */
    private val pager get() = findViewById<ViewPager2>(R.id.imgs_viewpager)

    override fun setLayoutId(): Int = R.layout.activity_photo_preview

    override fun initVM(): CameraViewModel = getViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        contentType = intent.getIntExtra("contentType", 0)
        cardType = intent.getStringExtra("cardType")
        isEdit = intent.getBooleanExtra("isEdit", false)
        photos = intent.getSerializableExtra("photos") as Photo?
        findViewById<TextView>(R.id.tv_title).text = photos?.title
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { showBackTip() }
        findViewById<View>(R.id.tv_retake).setOnClickListener(RetakeClickListener(this))
        RxUtils.doubleClick(findViewById(R.id.tv_confirm), ConfirmEventListener(this))
        RxUtils.doubleClick(findViewById(R.id.tv_recognize), TextEventListener(this))
        RxUtils.doubleClick(findViewById(R.id.tv_wine), PhotoPreviewEventListener(this))
        findViewById<View>(R.id.tv_watermark).setOnClickListener { askWatermark() }
        findViewById<View>(R.id.tv_translate).setOnClickListener { translate() }
        // Maps each button to the content types that show it; for example, type 5 shows only
        // translate and type 3 shows none of these.
        val shown = mapOf(
            R.id.tv_confirm to listOf(0, 1, 2, 4, 7), R.id.tv_recognize to listOf(1, 7),
            R.id.tv_watermark to listOf(4), R.id.tv_translate to listOf(5), R.id.tv_wine to listOf(6)
        )
        shown.forEach { (id, types) -> findViewById<View>(id).visibility = if (contentType in types) View.VISIBLE else View.GONE }
    }

    override fun initData() = showPages()

    override fun startObserve() {
        mViewModel.translation.observe(this) {
            dialog?.dismiss()
            DotCommonTipDialog(this, object : DotTipLisenter {
                override fun confirm() {
                    // Saving returns the original pages, not the translated text, and the camera
                    // screen then inserts them.
                    setResult(999, Intent().putExtra("photos", photos))
                    finish()
                }

                override fun cancel() {}
            }, "翻译结果", "${it.sumSrc}\n${it.sumDst}", "关闭", "保存").show()
        }
        // translate() also sets this flag when OCR initialisation fails, so that case closes the
        // dialog here too.
        mViewModel.tanslationsError.observe(this) {
            dialog?.dismiss()
            DotCommonTipDialog(this, "翻译失败", "图片翻译失败，请重试").show()
        }
        mViewModel.redWineData.observe(this) {
            dialog?.dismiss()
            // A null result ends with a toast and no result screen. Otherwise the result screen
            // opens with code 800, and its 778 reply is handled in onActivityResult.
            val result = it.result ?: return@observe ToastUtils.showShort("无识别结果")
            startActivityForResult(
                Intent(this, DotPhotoResultActivity::class.java).putExtra("typeResult", 0).putExtra("redWineResult", result),
                800
            )
        }
    }

    private fun showPages() {
        // Marked copies win over the originals; with neither, the pager shows no pages.
        pager.adapter = PhotoPagesAdapter((marketPhotos ?: photos)?.paths ?: mutableListOf())
    }

    fun updateProgress(progress: Int) {
        dialog?.setProgress(progress)
    }

    /** Asks before the pages are given up. */
    fun showBackTip() {
        DotCommonTipDialog(this, "温馨提示", "确定放弃当前的扫描吗？").apply {
            setConfirmListen(object : DotCommonTipDialog.OnClickListen {
                // finish without setResult leaves the caller's result as cancelled, so the camera
                // screen saves nothing.
                override fun onClickConfrim() = finish()
            })
        }.show()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = showBackTip()

    /** Shows the recognised text page by page; [currentType] is the flow that asked (1 or 7). */
    fun showIdentifyTextDialog(currentType: Int) {
        // The dialog opens at the page the pager shows; identifyText is treated as empty until
        // recognition fills it.
        IdentifyTextDialog(this, identifyText ?: mutableListOf(), pager.currentItem,
            IdentifyTextActionListener(this, currentType)).show()
    }

    private fun askWatermark() {
        val edit = EditContentDialog(this, "添加水印", "水印文字", "仅供办理业务使用")
        edit.setConfirmListen(object : EditContentDialog.ClickListener {
            override fun onConfirm(bean: Any?, content: String) = watermark(content)
        })
        edit.show()
    }

    /** Draws [text] across every page into new files; the originals stay. */
    private fun watermark(text: String) {
        val source = photos ?: return
        // The copy starts with the same paths, which are replaced by the marked files just below.
        val marked = Photo(source.paths.toMutableList<Any>(), source.type ?: "", source.title, source.cardType ?: "", source.level, source.creatTime)
        marked.paths = source.paths.mapTo(ArrayList()) { path ->
            val bitmap = BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.argb(110, 255, 0, 0)
                // The text size scales with the page: a 1200-pixel-wide page gets 100-pixel text.
                // It is drawn semi-transparent red, rotated 30 degrees anticlockwise about the
                // centre, starting an eighth of the width in.
                textSize = bitmap.width / 12f
            }
            Canvas(bitmap).apply {
                rotate(-30f, bitmap.width / 2f, bitmap.height / 2f)
                drawText(text, bitmap.width / 8f, bitmap.height / 2f, paint)
            }
            // a.jpg becomes mark_a.jpg in the same folder, and marking again overwrites that file.
            val out = File(File(path).parentFile, "mark_" + File(path).name)
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            out.path
        }
        marketPhotos = marked
        showPages()
    }

    /** Sends the shown page to picture translation. */
    private fun translate() {
        // Only the page in view is translated, and the original is used rather than the marked
        // copy.
        val path = photos?.paths?.getOrNull(pager.currentItem) ?: return
        // The dialog is created once and reused by the other flows.
        if (dialog == null) dialog = ProgressDialog(this, 1)
        dialog!!.showDialog(supportFragmentManager)
        // OCR initialisation supplies the access token the translation request needs.
        OcrUtilDot.initOcr(this, object : ZsOcrInit {
            override fun initSuccess() {
                val image = MultipartBody.Part.createFormData("image", File(path).name, File(path).asRequestBody("image/jpeg".toMediaType()))
                // "auto" lets the service detect the source language; the target is Chinese.
                mViewModel.getTranslation(OcrUtilDot.accessToken!!, hashMapOf("from" to "auto", "to" to "zh"), image)
            }

            override fun initFail() {
                mViewModel.tanslationsError.value = true
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            // The retake's path replaces the page at aginIndex in place. The marked copies are
            // dropped because they no longer match the pages, and the pager is rebuilt and
            // returned to that page.
            photos?.paths?.set(aginIndex, data!!.getStringExtra("path")!!)
            marketPhotos = null
            showPages()
            pager.setCurrentItem(aginIndex, false)
        } else if (requestCode == 800 && resultCode == 778) {
            setResult(999, Intent().putExtra("photos", photos))
            finish()
        }
    }
}

/*
 * Collects page pictures, either by having the camera app write into a file it is given or by
 * copying a picked image into app storage, and keeps their paths in pages. Next packs the paths
 * into a Photo and opens the preview. onActivityResult routes the three request codes, so a TAKE
 * result relies on the take button having set pending first. Retake mode returns the new picture
 * at once and QR mode decodes it in place; neither adds to pages. A preview reply of 999 or 1009
 * leads to a database insert or just closes the screen.
 */
package com.gm.scan.onedot.ui.camera

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.ImageProxy
import androidx.core.content.FileProvider
import com.gm.scan.onedot.R
import com.gm.scan.onedot.dao.FileDaoBean
import com.gm.scan.onedot.dao.Photo
import com.gm.scan.onedot.dialog.DotCommonTipDialog
import com.gm.scan.onedot.ui.base.BaseVMActivity
import com.gm.scan.onedot.util.DotMmkvUtil
import com.gm.scan.onedot.vm.CameraViewModel
import com.google.gson.Gson
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The camera screen. The device's camera app or the picture picker takes each page; the pages go
 * to DotPhotoPreviewActivity, and what it returns is saved as a document. Started with isagin=1
 * it returns one new picture ("path") instead; with contentType 3 each picture is one frame for
 * the QR-code analyzer, whose text is shown.
 */
class DotCameraNewActivity : BaseVMActivity<CameraViewModel>() {
    /**
     * Picks the flow and indexes labels; 3 sends each picture to the QR analyzer instead of into
     * pages.
     */
    private var contentType = 0
    private var cardType: String? = null
    private var isAgain = false
    private val pages = mutableListOf<String>()
    /**
     * File the camera app writes the next shot into; it is set just before the capture intent and
     * read when TAKE returns.
     */
    private var pending: File? = null

    override fun setLayoutId(): Int = R.layout.activity_camera

    override fun initVM(): CameraViewModel = getViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        contentType = intent.getIntExtra("contentType", 0)
        cardType = intent.getStringExtra("cardType")
        isAgain = intent.getIntExtra("isagin", 0) == 1
        // A contentType with no label falls back to the label for 0.
        findViewById<TextView>(R.id.tv_title).text = labels[contentType] ?: labels[0]
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_take).setOnClickListener {
            pending = newPage()
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", pending!!)
            // EXTRA_OUTPUT makes the camera app write the full picture into pending, so the result
            // intent carries no image.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), TAKE)
        }
        findViewById<TextView>(R.id.tv_album).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK)
        }
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            if (pages.isEmpty()) return@setOnClickListener
            // The pattern appends a space, month-day and 24-hour time to the label.
            val title = (labels[contentType] ?: labels[0]) + SimpleDateFormat(" MM-dd HH:mm", Locale.CHINA).format(Date())
            // The arguments run paths, type label, title, cardType, level 0 and creation time; an
            // unknown contentType gets an empty type label here even though the title fell back to
            // label 0.
            val photo = Photo(pages.toMutableList<Any>(), labels[contentType] ?: "", title, cardType ?: "", 0, System.currentTimeMillis())
            startActivityForResult(
                Intent(this, DotPhotoPreviewActivity::class.java).putExtra("photos", photo)
                    .putExtra("contentType", contentType).putExtra("cardType", cardType).putExtra("isEdit", false),
                PREVIEW
            )
        }
    }

    override fun initData() = showCount()

    override fun startObserve() {}

    /**
     * Pages live under filesDir/pages and are named by the current millisecond; mkdirs creates the
     * folder on first use.
     */
    private fun newPage() = File(File(filesDir, "pages").apply { mkdirs() }, "${System.currentTimeMillis()}.jpg")

    private fun showCount() {
        findViewById<TextView>(R.id.tv_count).text = "已拍 ${pages.size} 页"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            TAKE, PICK -> {
                if (resultCode != Activity.RESULT_OK) return
                // A picked image arrives as a content URI, so it is copied into a new page file;
                // both branches end with a local file path.
                val page = if (requestCode == TAKE) pending!! else newPage().also { file ->
                    contentResolver.openInputStream(data!!.data!!)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                }
                // QR pictures are only decoded and are never kept as pages.
                if (contentType == 3) return showCode(page)
                if (isAgain) {
                    setResult(Activity.RESULT_OK, Intent().putExtra("path", page.path))
                    finish()
                    return
                }
                pages.add(page.path)
                showCount()
            }
            // Only 999 and 1009 lead to save. Backing out of the preview returns neither, so this
            // screen stays open with its pages.
            PREVIEW -> if (resultCode == 999 || resultCode == 1009) save(data)
        }
    }

    /** Hands the picture's luminance to the QR-code analyzer as one YUV_420_888 frame. */
    private fun showCode(page: File) {
        val bitmap = BitmapFactory.decodeFile(page.path)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The luma weights 299/587/114 sum to 1000. Pure red 255 gives 255*299/1000 = 76; white
        // gives 255, which toByte stores as -1 with the same bits.
        val luminance = ByteArray(pixels.size) { i ->
            ((Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000).toByte()
        }
        DotQRcodeAnalyzer { DotCommonTipDialog(this, labels[3]!!, it.orEmpty()).show() }
            .analyze(Frame(luminance, bitmap.width, bitmap.height))
    }

    /**
     * The single plane has one byte per pixel and a row stride equal to the width, so pixel (x, y)
     * sits at y*width + x in the buffer.
     */
    private class Frame(luminance: ByteArray, override val width: Int, override val height: Int) : ImageProxy {
        override val format = ImageFormat.YUV_420_888
        override val planes = arrayOf<ImageProxy.PlaneProxy>(object : ImageProxy.PlaneProxy {
            override val buffer: ByteBuffer = ByteBuffer.wrap(luminance)
            override val rowStride = width
        })

        override fun close() {}
    }

    /** Saves what the preview returned, unless the preview saved it already (text recognition). */
    private fun save(data: Intent?) {
        // Text recognition inserts the record itself and replies with "photos" only, so for types
        // 1 and 7 a record is written here only when a "photo" extra is present. For example, type
        // 7 replying 999 with "photos" finishes without a second insert, while translation (type
        // 5) replying with "photos" is saved. A missing Photo just closes the screen.
        val photo = (data?.getSerializableExtra("photo") ?: data?.getSerializableExtra("photos")) as Photo?
        if (photo == null || ((contentType == 1 || contentType == 7) && data?.hasExtra("photo") != true)) return finish()
        // images holds the page paths as a JSON array, e.g. ["a.jpg","b.jpg"].
        val bean = FileDaoBean(
            title = photo.title, creatTime = System.currentTimeMillis(), type = contentType,
            cardType = cardType ?: "", images = Gson().toJson(photo.paths)
        )
        mViewModel.insertFile(bean, "camera_save")
        // The screen closes only once status reports the camera_save tag that was passed to
        // insertFile.
        mViewModel.status.observe(this) {
            if (it == "camera_save") {
                DotMmkvUtil.set("isrefresh", true)
                finish()
            }
        }
    }

    companion object {
        /**
         * Request codes that tell onActivityResult which launch returned.
         */
        private const val TAKE = 100
        private const val PICK = 101
        private const val PREVIEW = 102
        private val labels = mapOf(
            0 to "文档扫描", 1 to "拍图识字", 2 to "证件扫描", 3 to "二维码扫描", 4 to "添加水印", 5 to "拍照翻译", 6 to "红酒识别", 7 to "书籍识字"
        )
    }
}

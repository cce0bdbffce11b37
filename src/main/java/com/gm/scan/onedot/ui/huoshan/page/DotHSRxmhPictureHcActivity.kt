/*
 * Lets the user view a picture passed in by path, turn it into one of five cartoon styles through
 * a remote conversion call, and save the shown result to the device gallery. A style tap sets
 * imageType, then toCreateComicImage either shows the cached bitmap for that style or runs
 * loadRxml. loadRxml compresses the file with Luban, Base64-encodes it and sends it through
 * DotHSUtils.loadHS. On the main thread, the Base64 answer goes to loadFinish, which decodes it
 * into that style's slot. The loading dialog is opened by loading and closed by unLoading on every
 * outcome of a request, and the save button runs toPictureComposition, which picks the original
 * file or the current style's bitmap by imageType.
 */
package com.gm.scan.onedot.ui.huoshan.page

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.gm.scan.onedot.R
import com.gm.scan.onedot.ext.loadFull
import com.gm.scan.onedot.ext.loadReward
import com.gm.scan.onedot.ui.base.BaseActivity
import com.gm.scan.onedot.ui.huoshan.DotHSCallBack
import com.gm.scan.onedot.ui.huoshan.DotHSUtils
import com.gm.scan.onedot.ui.huoshan.dialog.DotLoadingDialog
import com.gm.scan.onedot.ui.huoshan.dialog.DotRXMHFailDialog
import com.gm.scan.onedot.util.DotBase64Util
import com.gm.scan.onedot.util.DotFileUtils
import com.gm.scan.onedot.util.DotStatusBarUtil
import com.gm.scan.onedot.util.RxUtils
import com.gm.scan.onedot.util.ToastUtils

import java.io.File

import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener

/**
 * 图像合成
 */
class DotHSRxmhPictureHcActivity : BaseActivity() {


    var type = 1
    /**
     * Source picture from the "imageUri" extra; the same string is given to Glide for display and
     * to the DotFileUtils helpers as a file path, so compression and saving depend on it naming a
     * local file.
     */
    var iamgeUris: String? = null
    /**
     * Created on the first loading call and reused after that; unLoading only dismisses it.
     */
    private var yjLoadingDialog: DotLoadingDialog? = null

    /**
     * Per-style result cache for styles 1 to 5: each stays null until a conversion for that style
     * succeeds, and a non-null slot makes toCreateComicImage show it instead of calling the
     * service again; nothing here clears them.
     */
    var bitmap1: Bitmap? = null
    var bitmap2: Bitmap? = null
    var bitmap3: Bitmap? = null
    var bitmap4: Bitmap? = null
    var bitmap5: Bitmap? = null

    /**
     * Selected style, 0 for the original picture and 1 to 5 for the cartoon styles; it drives the
     * selection markers, which slot is read or filled, and what the save button writes.
     */
    var imageType = 0

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_rlmh
    }

    override fun initView(savedInstanceState: Bundle?) {
        val rl_top = findViewById<RelativeLayout>(R.id.rl)
        DotStatusBarUtil.setPaddingSmart(this, rl_top)
        type = intent.getIntExtra("type", 1)
        iamgeUris = intent?.getStringExtra("imageUri")
        // The main preview starts as the original picture, and iv_yuantu below gets the same
        // picture with a placeholder while it loads.
        Glide.with(this).load(iamgeUris).into(findViewById<ImageView>(R.id.iv_picture))

        Glide.with(this).load(iamgeUris).placeholder(R.mipmap.camera_default_pic)
                .into(findViewById<ImageView>(R.id.iv_yuantu))
        // Starting on style 0 means initSelect shows only view_select_0.
        imageType = 0
        initSelect()
        val tvSave = findViewById<TextView>(R.id.tv_save)
        RxUtils.doubleClick(tvSave, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Saving runs inside the block handed to loadFull, so it happens only when that
                // helper calls the block.
                loadFull(this@DotHSRxmhPictureHcActivity) {
                    toPictureComposition();
                }
            }
        })

        val ivClose = findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        val rl_yutu = findViewById<RelativeLayout>(R.id.rl_yutu)
        RxUtils.doubleClick(rl_yutu, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Each style option sets imageType inside the loadReward block before calling
                // toCreateComicImage, because that method and initSelect read imageType to choose
                // the marker and the slot; the options below differ only in the number 1 to 5.
                loadReward(this@DotHSRxmhPictureHcActivity) {
                    imageType = 0
                    toCreateComicImage()
                }
            }
        })
        val rl_rmf = findViewById<RelativeLayout>(R.id.rl_rmf)
        RxUtils.doubleClick(rl_rmf, object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadReward(this@DotHSRxmhPictureHcActivity) {
                    imageType = 1
                    toCreateComicImage()
                }
            }
        })
        val rl_qtrmf = findViewById<RelativeLayout>(R.id.rl_qtrmf)
        RxUtils.doubleClick(rl_qtrmf, object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadReward(this@DotHSRxmhPictureHcActivity) {
                    imageType = 2
                    toCreateComicImage()
                }
            }
        })
        val rl_qtgmf = findViewById<RelativeLayout>(R.id.rl_qtgmf)
        RxUtils.doubleClick(rl_qtgmf, object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadReward(this@DotHSRxmhPictureHcActivity) {

                    imageType = 3
                    toCreateComicImage()
                }
            }
        })
        val rl_fgmh = findViewById<RelativeLayout>(R.id.rl_fgmh)
        RxUtils.doubleClick(rl_fgmh, object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadReward(this@DotHSRxmhPictureHcActivity) {
                    imageType = 4
                    toCreateComicImage()
                }
            }
        })
        val rl_mengm = findViewById<RelativeLayout>(R.id.rl_mengm)
        RxUtils.doubleClick(rl_mengm, object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadReward(this@DotHSRxmhPictureHcActivity) {
                    imageType = 5
                    toCreateComicImage()
                }
            }
        })


    }

    /**
     * Exactly one of the six markers is visible when imageType is 0 to 5; any other value hides
     * all of them.
     */
    private fun initSelect() {
        findViewById<View>(R.id.view_select_0).visibility =
                if (imageType == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility =
                if (imageType == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility =
                if (imageType == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility =
                if (imageType == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility =
                if (imageType == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility =
                if (imageType == 5) View.VISIBLE else View.GONE
    }

    override fun initData() {

    }


    /**
     * Style 0 reloads the original from iamgeUris, a filled slot is shown at once, and an empty
     * slot starts loadRxml, which fills it and shows the result later; after a successful first
     * request for style 3, picking style 3 again shows bitmap3 with no new request.
     */
    fun toCreateComicImage() {
        resetui()
        when (imageType) {
            0 -> {
                Glide.with(this@DotHSRxmhPictureHcActivity).load(iamgeUris)
                        .into(findViewById<ImageView>(R.id.iv_picture))
            }
            1 -> {
                if (bitmap1 == null)
                    loadRxml()
                else {
                    Glide.with(this@DotHSRxmhPictureHcActivity).load(bitmap1)
                            .into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            2 -> {
                if (bitmap2 == null)
                    loadRxml()
                else {
                    Glide.with(this@DotHSRxmhPictureHcActivity).load(bitmap2)
                            .into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            3 -> {
                if (bitmap3 == null)
                    loadRxml()
                else {
                    Glide.with(this@DotHSRxmhPictureHcActivity).load(bitmap3)
                            .into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            4 -> {
                if (bitmap4 == null)
                    loadRxml()
                else {
                    Glide.with(this@DotHSRxmhPictureHcActivity).load(bitmap4)
                            .into(findViewById<ImageView>(R.id.iv_picture))
                }

            }
            5 -> {
                if (bitmap5 == null)
                    loadRxml()
                else {
                    Glide.with(this@DotHSRxmhPictureHcActivity).load(bitmap5)
                            .into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
        }
    }

    /**
     * Runs before every style switch: it refreshes the markers for the new imageType and resets
     * the preview before the new image or request arrives.
     */
    private fun resetui() {
        initSelect()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture))
    }


    /*处理照片*/
    fun loadRxml() {

        // The dialog goes up before the style check, so the empty-name branch below still has to
        // close it.
        loading()

        // The style asked for; the answer is kept under it even if another style is chosen first.
        val style = imageType
        // Maps the style number to the name passed to loadHS; 0 and any value outside 1 to 5 get
        // no name.
        var rxmh = ""
        when (imageType) {
            0 -> {
                rxmh = ""
            }
            1 -> {
                rxmh = "jpcartoon_head"//日系
            }
            2 -> {
                rxmh = "jpcartoon"  //日系
            }
            3 -> {
                rxmh = "hkcartoon"  //港漫风
            }
            4 -> {
                rxmh = "classic_cartoon"    //复古风
            }
            5 -> {
                rxmh = "tccartoon"
            }
            else -> {
                rxmh = ""
            }
        }

        // With no name there is nothing to request, so unLoading(false) closes the dialog and
        // shows the failure dialog.
        if (rxmh.isEmpty()) {
            unLoading(false)
            return
        }

        // Compresses the source file before upload; the callbacks below are the only place the
        // dialog is closed for this request, so each of their paths ends in unLoading.
        val luban = Luban.compress(this@DotHSRxmhPictureHcActivity, DotFileUtils.getFileByPath(iamgeUris))
        luban.putGear(4)
        luban.launch(object : OnCompressListener {
                    override fun onStart() {}

                    override fun onSuccess(file: File?) {

                        // The compressed file is read whole and Base64-encoded, then passed with
                        // the style name and the fixed arguments to loadHS.
                        val bytes = DotFileUtils.readFileByBytes(file?.absolutePath)
                        val encodeToString = DotBase64Util.encode(bytes)


                        DotHSUtils().loadHS(1, encodeToString, "", rxmh, -1, "", object : DotHSCallBack {
                            override fun finish(data: String) {

                                // runOnUiThread keeps dialog and view updates on the main thread
                                // whichever thread the callback arrives on; success closes the
                                // dialog without the failure dialog, then stores and shows the
                                // answer.
                                runOnUiThread {
                                    unLoading(true)
                                    loadFinish(data, style)

                                }

                            }

                            override fun error() {

                                // A failed request ends with the dialog closed, the failure dialog
                                // shown and the slot left null, so the style can be picked again
                                // to retry.
                                runOnUiThread {
                                    unLoading(false)
                                }

                            }

                        })


                    }

                    override fun onError(e: Throwable) {
                        // A failed compression ends the same way as a failed request.
                        runOnUiThread {
                            unLoading(false)
                        }
                    }
                })


    }

    private fun loading() {
        // Lazy creation keeps one dialog instance for the activity, so repeated requests show the
        // same dialog again.
        if (yjLoadingDialog == null) {
            yjLoadingDialog = DotLoadingDialog(this)
            yjLoadingDialog?.show()
        } else {
            yjLoadingDialog?.show()
        }
    }

    /**
     * Every failure builds and shows a new DotRXMHFailDialog; the loading dialog is dismissed only
     * when it exists and is showing, so a call with no dialog up only has the failure effect.
     */
    fun unLoading(isSuccess: Boolean) {
        if (!isSuccess) {
            DotRXMHFailDialog(this).show()
        }
        if (yjLoadingDialog != null && yjLoadingDialog?.isShowing!!) {
            yjLoadingDialog?.dismiss()
        }
    }

    /**
     * The result goes into the slot of the style that was requested, and is then shown. Type 0 has
     * no slot and is ignored here.
     */
    fun loadFinish(json: String, style: Int) {

        // The Base64 answer is decoded to bytes and then to a bitmap, and a style outside 1 to 5
        // stores and shows nothing; for example, a request started under style 2 fills bitmap2
        // even if imageType is 4 by the time it returns.
        when (style) {
            1 -> {
                bitmap1 = DotFileUtils.bytes2Bitmap(DotBase64Util.decode(json))
                Glide.with(this@DotHSRxmhPictureHcActivity).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture))
            }
            2 -> {
                bitmap2 = DotFileUtils.bytes2Bitmap(DotBase64Util.decode(json))
                Glide.with(this@DotHSRxmhPictureHcActivity).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture))
            }
            3 -> {
                bitmap3 = DotFileUtils.bytes2Bitmap(DotBase64Util.decode(json))
                Glide.with(this@DotHSRxmhPictureHcActivity).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture))
            }
            4 -> {
                bitmap4 = DotFileUtils.bytes2Bitmap(DotBase64Util.decode(json))
                Glide.with(this@DotHSRxmhPictureHcActivity).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture))
            }
            5 -> {
                bitmap5 = DotFileUtils.bytes2Bitmap(DotBase64Util.decode(json))
                Glide.with(this@DotHSRxmhPictureHcActivity).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture))
            }
        }
    }

    /**
     * Writes the given bitmap twice: DotFileUtils.saveBitmap makes a file whose path is sent to
     * the media scanner, and a new MediaStore image row of type image/jpeg receives the same
     * bitmap as a JPEG at quality 100.
     */
    private fun savePicture(bitmap: Bitmap? = null) {

        try {

            if (null != bitmap) {

                val sourceImagePath = DotFileUtils.saveBitmap(bitmap, this)

                val values = ContentValues()
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                // insert and openOutputStream may return null, in which case let and ?.use skip
                // the write; use closes the stream after compress.
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
                    contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                }

                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + sourceImagePath)))
                ToastUtils.showLong("保存完成")
                // The activity closes only after a non-null bitmap was written; a null slot gets a
                // toast and leaves the screen open.
                finish()
            } else {
                ToastUtils.showLong("图像合成失败，请重新合成")

            }

        } catch (e: Exception) {
            // Any exception from the writes is printed and reported with a toast, and the activity
            // stays open.
            e.printStackTrace()
            ToastUtils.showLong("保存失败")
        }
    }

    /**
     * Saves what imageType points at: style 0 goes back to the original file and styles 1 to 5 use
     * their slots, so saving a style whose request has not yet succeeded reaches the null branch
     * of savePicture.
     */
    fun toPictureComposition() {
        when (imageType) {
            0 -> {
                // The original is read from iamgeUris, decoded and saved through saveBitmap only,
                // followed by a media scan of that path; this branch makes no MediaStore row and
                // is not inside savePicture's try block.
                val sourceImagePath = DotFileUtils.saveBitmap(DotFileUtils.bytes2Bitmap(DotFileUtils.readFileByBytes(iamgeUris)), this)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + sourceImagePath)))
                ToastUtils.showLong("保存完成")
                finish()
            }
            1 -> {
                savePicture(bitmap1)
            }
            2 -> {
                savePicture(bitmap2)
            }
            3 -> {
                savePicture(bitmap3)
            }
            4 -> {
                savePicture(bitmap4)
            }
            5 -> {
                savePicture(bitmap5)
            }
        }
    }
}

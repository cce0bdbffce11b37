/*
 * Shows a photo passed in by intent and lets the user switch between the original and five hair
 * styles, fetching each styled version through DotHSUtils and saving the chosen one. A style tap
 * sets imageType, and toCreateComicImage then either shows the cached bitmap for that style or
 * calls loadRxml, which compresses the source file, Base64-encodes it and sends it with a style
 * code to loadHS. Results come back through loadFinish into one of bitmap1 to bitmap5, so
 * imageType and those five fields are the state every path reads. The save button goes through
 * toPictureComposition, which writes the original or the current style's bitmap and then closes
 * the screen. loading and unLoading wrap each request in a progress dialog and show a failure
 * dialog on each error path.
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

import com.bumptech.glide.Glide
import com.gm.scan.onedot.R
import com.gm.scan.onedot.ext.loadFull
import com.gm.scan.onedot.ext.loadInter
import com.gm.scan.onedot.ext.loadReward
import com.gm.scan.onedot.ui.base.BaseActivity
import com.gm.scan.onedot.ui.huoshan.DotHSCallBack
import com.gm.scan.onedot.ui.huoshan.DotHSUtils
import com.gm.scan.onedot.ui.huoshan.dialog.DotLoadingDialog
import com.gm.scan.onedot.ui.huoshan.dialog.DotRXMHFailDialog
import com.gm.scan.onedot.util.DotBase64Util
import com.gm.scan.onedot.util.DotFileUtils
import com.gm.scan.onedot.util.DotSharedPreUtils
import com.gm.scan.onedot.util.DotStatusBarUtil
import com.gm.scan.onedot.util.RxUtils
import com.gm.scan.onedot.util.ToastUtils

import java.io.File

import u3beu3bdu3b5u3b6u3b5u3b6u3b5u3beu3b5u3bd.u3b5u3b6u3b6u3beu3b6u3b5u3beu3b6.u3b5u3b6u3b6u3beu3b6u3b5u3beu3b6.u3b5u3b6u3b6u3beu3b6u3b5u3beu3b6
import u3beu3bdu3b5u3b6u3b5u3b6u3b5u3beu3b5u3bd.u3b5u3b6u3b6u3beu3b6u3b5u3beu3b6.u3b5u3b6u3b6u3beu3b6u3b5u3beu3b6.u3beu3bdu3b5u3b6u3b5u3b6u3b5u3beu3b5u3bd_2

class DotBbfxActivity : BaseActivity() {
    private var yjLoadingDialog: DotLoadingDialog? = null
    /**
     * Read from the "type" extra and passed unchanged as the first argument of loadHS; stays 1
     * when the extra is absent.
     */
    private var homeDisplayType = 1
    /**
     * Taken from the "imageUri" extra and used both as a Glide source and as a file path for
     * DotFileUtils, for the upload and for saving the original.
     */
    private var imageUris: String? = null
    private var imageType: Int = 0//0原图1刘海2长发3留长4增发5直发

    /**
     * Per-style result cache, where slot n belongs to imageType n. loadFinish fills a slot,
     * toCreateComicImage and toPictureComposition read it, and nothing in this class clears one.
     */
    var bitmap1: Bitmap? = null
    var bitmap2: Bitmap? = null
    var bitmap3: Bitmap? = null
    var bitmap4: Bitmap? = null
    var bitmap5: Bitmap? = null

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_bbfx
    }

    override fun initView(savedInstanceState: Bundle?) {

        val rl_picture_bbfx_all = findViewById<RelativeLayout>(R.id.rl_picture_bbfx_all)
        DotStatusBarUtil.setPaddingSmart(this, rl_picture_bbfx_all)

        if (intent != null) {
            homeDisplayType = intent.getIntExtra("type", 1)
            imageUris = intent.getStringExtra("imageUri")
        }

        // The same source fills both the main preview and the original-style thumbnail; only the
        // thumbnail gets a placeholder.
        Glide.with(this).load(imageUris).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
        Glide.with(this).load(imageUris).placeholder(R.mipmap.camera_default_pic).into(findViewById<ImageView>(R.id.iv_picture_bbfx_yuantu))

        // Starting on the original means only view_select_0 is visible after initSelect.
        imageType = 0
        initSelect()

        // Saving runs inside the block handed to loadFull, so toPictureComposition happens only
        // when that call invokes the block.
        RxUtils.doubleClick(findViewById(R.id.tv_picture_bbfx_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadFull(this@DotBbfxActivity) {
                    toPictureComposition()
                }
            }

        })

        findViewById<ImageView>(R.id.iv_picture_bbfx_close).setOnClickListener {
            finish()
        }

        //原图
        RxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_yuantu), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Each style button sets imageType inside the callback rather than before it, so
                // the selection changes only when loadReward runs the block; the imageType 5
                // button below uses loadInter instead.
                loadReward(this@DotBbfxActivity) {
                    imageType = 0
                    toCreateComicImage()
                }
            }
        })
        //刘海
        RxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_liuhai), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadReward(this@DotBbfxActivity) {
                    imageType = 1
                    toCreateComicImage()
                }
            }
        })
        //长发
        RxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_changfa), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadReward(this@DotBbfxActivity) {
                    imageType = 2
                    toCreateComicImage()
                }
            }
        })

        //留长
        RxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_liuchang), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadReward(this@DotBbfxActivity) {
                    imageType = 3
                    toCreateComicImage()
                }
            }
        })

        //增发
        RxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_zengfa), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadReward(this@DotBbfxActivity) {
                    imageType = 4
                    toCreateComicImage()
                }
            }
        })

        //直发
        RxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_zhifa), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@DotBbfxActivity){
                    imageType = 5
                    toCreateComicImage()
                }
            }
        })

    }

    override fun initData() {

    }

    /**
     * 变美
     */
    fun loadRxml() {
        // The dialog is shown before the type check, so the early return below must close it again
        // through unLoading.
        loading()
        // The style asked for; the answer is kept under it even if another style is chosen first.
        val style = imageType
        // Maps the style to the code sent to loadHS: 1 to "0", 2 to "1", 3 to "2", 4 to "3" and 5
        // to "901". For example, choosing imageType 5 sends "901".
        var type = ""
        when (imageType) {
            1 -> type = "0"
            2 -> type = "1"
            3 -> type = "2"
            4 -> type = "3"
            5 -> type = "901"
        }

        // imageType 0, or any value outside 1 to 5, matches no branch, so no request is made and
        // the failure dialog appears.
        if (type.isEmpty()) {
            unLoading(false)
            return
        }
        val file: File? = DotFileUtils.getFileByPath(imageUris)
        // compress the source image before uploading it
        val compressor = u3b5u3b6u3b6u3beu3b6u3b5u3beu3b6.εζζξζεξζ(this@DotBbfxActivity, file)
        compressor.νεεζξζννε.ζννε = 4
        // Compression results arrive through this listener. Only onSuccess goes on to the network
        // call, and onError ends the load as a failure.
        compressor.νεεζξζννε(object : u3beu3bdu3b5u3b6u3b5u3b6u3b5u3beu3b5u3bd_2 {
            override fun onStart() {
            }

            override fun onSuccess(source: File?) {
                // The compressed file, not the original, is read into bytes and Base64-encoded for
                // the request.
                val base64 = DotBase64Util.encode(DotFileUtils.readFileByBytes(source?.absolutePath))
                // Besides the display type, the Base64 image and the style code, loadHS receives
                // two empty strings and -1 here.
                DotHSUtils().loadHS(homeDisplayType,
                    base64,
                    "",
                    "",
                    -1, type, object : DotHSCallBack {
                        override fun error() {
                            // Both callbacks hop to the main thread with runOnUiThread before
                            // touching dialogs or views, whatever thread loadHS calls them on.
                            runOnUiThread {
                                unLoading(false)
                            }
                        }

                        override fun finish(base64: String) {
                            runOnUiThread {
                                // The loading dialog is closed first; then the result is decoded
                                // and stored under the style captured before the request.
                                unLoading(true)
                                loadFinish(base64, style)
                            }

                        }
                    })

            }

            override fun onError(e: Throwable) {
                runOnUiThread {
                    unLoading(false)
                }
            }
        })


    }

    /**
     * 当前生成的变美图片
     */
    fun loadFinish(base64: String, style: Int) {
        // The result goes into the slot of the style that was requested. For imageType 0 nothing
        // is stored.
        when (style) {
            // Each branch decodes the Base64 text to bytes and then to a Bitmap, caches it in its
            // slot and shows it in the main preview.
            1 -> {
                bitmap1 = DotFileUtils.bytes2Bitmap(DotBase64Util.decode(base64))
                Glide.with(this@DotBbfxActivity).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            2 -> {
                bitmap2 = DotFileUtils.bytes2Bitmap(DotBase64Util.decode(base64))
                Glide.with(this@DotBbfxActivity).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            3 -> {
                bitmap3 = DotFileUtils.bytes2Bitmap(DotBase64Util.decode(base64))
                Glide.with(this@DotBbfxActivity).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            4 -> {
                bitmap4 = DotFileUtils.bytes2Bitmap(DotBase64Util.decode(base64))
                Glide.with(this@DotBbfxActivity).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            5 -> {
                bitmap5 = DotFileUtils.bytes2Bitmap(DotBase64Util.decode(base64))
                Glide.with(this@DotBbfxActivity).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
        }

    }

    /**
     * 选择创建什么图片
     */
    fun toCreateComicImage() {
        // Updates the selection marks for the new imageType and reloads the main preview through
        // resetui before the branch below picks a source.
        resetui()
        when (imageType) {
            0 -> {
                Glide.with(this@DotBbfxActivity).load(imageUris).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            1 -> {
                // A cached bitmap is shown at once. A null slot triggers loadRxml, whose result
                // reaches the preview later through loadFinish.
                if (bitmap1 == null) {
                    loadRxml()
                } else {
                    Glide.with(this@DotBbfxActivity).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                }
            }
            2 -> {
                if (bitmap2 == null) {
                    loadRxml()
                } else {
                    Glide.with(this@DotBbfxActivity).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                }
            }
            3 -> {
                if (bitmap3 == null) {
                    loadRxml()
                } else {
                    Glide.with(this@DotBbfxActivity).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                }
            }
            4 -> {
                if (bitmap4 == null) {
                    loadRxml()
                } else {
                    Glide.with(this@DotBbfxActivity).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                }
            }
            5 -> {
                if (bitmap5 == null) {
                    loadRxml()
                } else {
                    Glide.with(this@DotBbfxActivity).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                }
            }
        }
    }

    /**
     * 合成图片
     */
    fun toPictureComposition() {
        // Saves whichever version is currently selected: imageType 0 saves the original file, and
        // 1 to 5 save the matching cached bitmap.
        when (imageType) {
            0 -> {
                // The original is read as bytes, decoded and passed through saveBitmap, then
                // announced to the media scanner by its file path.
                val byte = DotFileUtils.readFileByBytes(imageUris)
                val bitmap = DotFileUtils.bytes2Bitmap(byte)
                val fail_path = DotFileUtils.saveBitmap(bitmap, this)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$fail_path")))

                ToastUtils.showLong("保存完成")

                // Unlike the styled path, this branch does not add the saved path to the
                // "templates" list.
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

    /**
     * 保存图片
     */
    private fun savePicture(mBitmap: Bitmap? = null) {
        // Any exception from writing the file or updating the stored list shows the failure toast
        // and leaves the screen open.
        try {
            // A null bitmap means the current style has not been generated yet, so the else branch
            // asks the user to generate it again.
            if (mBitmap != null) {
                val fail_path = DotFileUtils.saveBitmap(mBitmap, this)

                val contentValues = ContentValues()
                contentValues.put(MediaStore.Images.Media.DATA, fail_path)
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")

                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$fail_path")))

                // The saved path goes to the front of the "templates" list, so the newest save
                // comes first. For example, ["a", "b"] becomes [path, "a", "b"], and an empty list
                // is replaced by a new one holding only the path.
                var mSDCardList = DotSharedPreUtils.getInstance().getDataList<String>("templates")
                if (mSDCardList.size > 0) {
                    mSDCardList.add(0, fail_path!!)
                } else {
                    mSDCardList = ArrayList()
                    mSDCardList.add(fail_path!!)
                }
                DotSharedPreUtils.getInstance().setDataList("templates", mSDCardList)
                ToastUtils.showLong("保存完成")

                // The screen closes only after the file is written, the list is stored and the
                // toast is shown.
                finish()
            } else {
                ToastUtils.showLong("图像合成失败，请重新合成")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showLong("保存失败")
        }

    }

    /**
     * 选中标志显示
     */
    private fun initSelect() {
        // Exactly one of the six marks is visible for imageType 0 to 5; any other value hides all
        // six.
        findViewById<View>(R.id.view_select_0).visibility = if (imageType == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if (imageType == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if (imageType == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if (imageType == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if (imageType == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if (imageType == 5) View.VISIBLE else View.GONE
    }

    /**
     * 重置所有参数
     */
    private fun resetui() {
        // Called from toCreateComicImage after imageType has changed, so the marks follow the new
        // choice.
        initSelect()
        Glide.with(this@DotBbfxActivity).load("").into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
    }

    /**
     * 取消加载动画
     */
    fun unLoading(isSuccess: Boolean) {
        // The failure dialog is shown only when isSuccess is false, and it is shown before the
        // loading dialog is dismissed.
        if (!isSuccess) {
            DotRXMHFailDialog(this).show()
        }

        // Leaves the loading dialog alone when it was never created or is already hidden.
        if (yjLoadingDialog != null && yjLoadingDialog!!.isShowing) {
            yjLoadingDialog!!.dismiss()
        }
    }

    /**
     * 加载动画
     */
    private fun loading() {
        // One dialog instance is created lazily and reused for every later request.
        if (yjLoadingDialog == null) {
            yjLoadingDialog = DotLoadingDialog(this)
            yjLoadingDialog!!.show()
        } else {
            yjLoadingDialog!!.show()
        }

    }
}

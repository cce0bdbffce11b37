/*
 * Shows a photo, sends it to the DotHSUtils.loadHS request and shows the image that comes back,
 * which the user can then save. The image paths, display type and target age come from the launch
 * intent. Each request compresses the input with Luban and Base64-encodes the compressed bytes.
 * Type 7 sends two images and every other type sends one image plus the target age. The Base64
 * result is decoded into the bitmap field, and saving writes that bitmap to a file and puts its
 * path at the front of the "templates" list in shared preferences.
 */
package com.gm.scan.onedot.ui.huoshan.page

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import com.bumptech.glide.Glide
import com.gm.scan.onedot.R
import com.gm.scan.onedot.ext.loadFull
import com.gm.scan.onedot.ext.loadInter
import com.gm.scan.onedot.ui.base.BaseActivity
import com.gm.scan.onedot.ui.huoshan.DotHSCallBack
import com.gm.scan.onedot.ui.huoshan.DotHSUtils
import com.gm.scan.onedot.ui.huoshan.dialog.DotAgeSelectDialog
import com.gm.scan.onedot.ui.huoshan.dialog.DotLoadingDialog
import com.gm.scan.onedot.ui.huoshan.dialog.DotRXMHFailDialog
import com.gm.scan.onedot.util.DotBase64Util
import com.gm.scan.onedot.util.DotFileUtils
import com.gm.scan.onedot.util.DotSharedPreUtils
import com.gm.scan.onedot.util.DotStatusBarUtil
import com.gm.scan.onedot.util.RxUtils
import com.gm.scan.onedot.util.ToastUtils
import kotlinx.android.synthetic.main.qt_activity_picture_lzpxf.*
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import me.shaohui.advancedluban.OnMultiCompressListener
import java.io.File

class DotLzpxfActivity : BaseActivity() {

    /**
     * Holds the last decoded result and stays null until loadFinish runs, so saving before then
     * only shows the failure toast.
     */
    private var bitmap: Bitmap? = null
    private var imageUris: String? = null
    /**
     * Read only by the type 7 branch of loadHuoShan, as the second input image.
     */
    private var imageUriOne: String? = null
    /**
     * Type 4 shows the age label, type 7 sends two images, and any other value sends one image
     * with targetAge.
     */
    private var homeDisplayType = 1

    /**
     * Defaults to 5 and also picks the dialog's preselected row: 5 selects index 0 and any other
     * age selects index 1.
     */
    private var targetAge = 5

    /**
     * Reused between requests and cleared before each type 7 request, so a repeated call does not
     * add a third or fourth file.
     */
    private val mFileList = ArrayList<File>()

    /**
     * Created on first use and then shown again for each later request.
     */
    private var yjLoadingDialog: DotLoadingDialog? = null
    private var ageSelectDialog: DotAgeSelectDialog? = null

    /**
     * Reads the intent extras, sets up the age label, starts the first request and shows the
     * original image while the request runs.
     */
    override fun initView(savedInstanceState: Bundle?) {
        DotStatusBarUtil.setPaddingSmart(this, rl_picture_lzpxf_all)

        intent?.run {
            homeDisplayType = getIntExtra("type", 1)
            targetAge = getIntExtra("target_age", 5)
            imageUris = getStringExtra("imageUri")
            imageUriOne = getStringExtra("imageUri_one")
        }

        when (homeDisplayType) {
            4 -> {
                tv_picture_lzpxf_age_select.text = "$targetAge" + "岁的你"
                tv_picture_lzpxf_age_select.visibility = View.VISIBLE
            }
            7 -> {
                tv_picture_lzpxf_age_select.visibility = View.GONE
            }
            else -> {
                tv_picture_lzpxf_age_select.visibility = View.GONE
            }
        }

        loadHuoShan()


        // The request is asynchronous, so this original image stays visible until loadFinish loads
        // the result into the same view.
        Glide.with(this).load(imageUris).into(iv_picture_lzpxf_picture)

        RxUtils.doubleClick(tv_picture_lzpxf_age_select, object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadInter {
                    // A new dialog instance is created on each tap rather than reusing
                    // ageSelectDialog.
                    ageSelectDialog = DotAgeSelectDialog(this@DotLzpxfActivity)
                    ageSelectDialog!!.setOnSelectButtonListener(object :
                        DotAgeSelectDialog.OnSelectQuitListener {
                        // Confirming an age makes the label visible for any display type and sends
                        // a fresh request with the new age.
                        override fun sure(age: Int) {
                            targetAge = age

                            tv_picture_lzpxf_age_select.text = "$targetAge" + "岁的你"
                            tv_picture_lzpxf_age_select.visibility = View.VISIBLE

                            loadHuoShan()
                        }
                    })
                    ageSelectDialog!!.show()
                    // The selection is set after show(), and only two rows are used: age 5 maps to
                    // 0 and every other age maps to 1.
                    if (targetAge == 5) {
                        ageSelectDialog!!.setSelection(0)
                    } else {
                        ageSelectDialog!!.setSelection(1)
                    }
                }
            }
        })

        RxUtils.doubleClick(tv_picture_lzpxf_save, object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadFull {
                    // Passes the bitmap as it is at tap time, which is null if no result has
                    // arrived.
                    savePicture(bitmap)
                }
            }
        })

        iv_picture_lzpxf_close.setOnClickListener {
            finish()
        }
    }

    private fun loadHuoShan() {
        loading()

        // Both branches call loading() first and close it through unLoading in each error and
        // finish callback.
        if (homeDisplayType == 7) {
            mFileList.clear()
            mFileList.add(DotFileUtils.getFileByPath(imageUris))
            mFileList.add(DotFileUtils.getFileByPath(imageUriOne))

            val compressor = Luban.compress(this, mFileList)
            // Both branches use compression gear 4.
            compressor.putGear(4)
            compressor.launch(object : OnMultiCompressListener {
                override fun onStart() {}

                override fun onError(e: Throwable) {
                    runOnUiThread {
                        unLoading(false)
                    }
                }

                // Index 0 is taken as the compressed imageUris file and index 1 as the compressed
                // imageUriOne file, following the order of mFileList.
                override fun onSuccess(files: List<File?>?) {
                    val sourceImage1 = DotBase64Util.encode(
                        DotFileUtils.readFileByBytes(
                            files?.get(
                                0
                            )?.absolutePath
                        )
                    )
                    val sourceImage2 = DotBase64Util.encode(
                        DotFileUtils.readFileByBytes(
                            files?.get(
                                1
                            )?.absolutePath
                        )
                    )
                    // The second image is passed before the first, and the age is fixed at -1
                    // because this branch does not use targetAge.
                    DotHSUtils().loadHS(
                        homeDisplayType,
                        sourceImage2,
                        sourceImage1,
                        "",
                        -1,
                        "",
                        object : DotHSCallBack {
                            override fun error() {
                                runOnUiThread {
                                    unLoading(false)
                                }
                            }

                            override fun finish(data: String) {
                                // Uses runOnUiThread so the dialog and view updates run on the
                                // main thread, whichever thread delivers the callback.
                                runOnUiThread {
                                    unLoading(true)
                                    loadFinish(data)
                                }
                            }
                        })
                }
            })
        } else {
            val file = DotFileUtils.getFileByPath(imageUris)

            val compressor = Luban.compress(this, file)
            compressor.putGear(4)

            compressor.launch(object : OnCompressListener {
                override fun onStart() {}

                override fun onError(e: Throwable) {
                    runOnUiThread {
                        unLoading(false)
                    }
                }

                // Encodes with NO_WRAP, so the Base64 string has no line breaks.
                override fun onSuccess(files: File?) {
                    val sourceImage =
                        Base64.encodeToString(
                            DotFileUtils.readFileByBytes(files?.absolutePath),
                            Base64.NO_WRAP
                        )
                    // The single-image request leaves the second image empty and sends the current
                    // targetAge.
                    DotHSUtils().loadHS(
                        homeDisplayType,
                        sourceImage,
                        "",
                        "",
                        targetAge,
                        "",
                        object : DotHSCallBack {
                            override fun error() {
                                runOnUiThread {
                                    unLoading(false)
                                }
                            }

                            override fun finish(data: String) {
                                runOnUiThread {
                                    unLoading(true)
                                    loadFinish(data)
                                }
                            }
                        })
                }
            })
        }
    }

    private fun loading() {
        // Reuses one dialog across repeated requests, so a second call shows the same instance
        // again.
        if (yjLoadingDialog == null) {
            yjLoadingDialog = DotLoadingDialog(this)
            yjLoadingDialog!!.show()
        } else {
            yjLoadingDialog!!.show()
        }
    }


    /**
     * Passing false also opens a new failure dialog. The loading dialog is dismissed only while it
     * is showing, so calling this twice is harmless.
     */
    fun unLoading(success: Boolean) {
        if (!success) {
            DotRXMHFailDialog(this).show()
        }
        if (yjLoadingDialog != null && yjLoadingDialog!!.isShowing) {
            yjLoadingDialog!!.dismiss()
        }
    }

    /**
     * Stores the decoded bitmap in the field for savePicture and replaces the preview with it.
     */
    private fun loadFinish(data: String) {
        val byteData = DotBase64Util.decode(data)
        bitmap = DotFileUtils.bytes2Bitmap(byteData)

        Glide.with(this).load(bitmap).into(iv_picture_lzpxf_picture)
    }

    /**
     * Checks for null itself, so a save tap with no result shows the resynthesis toast instead of
     * writing a file.
     */
    private fun savePicture(mBitmap: Bitmap? = null) {
        try {
            mBitmap.run {
                if (mBitmap != null) {
                    // storePath comes from saveBitmap, and the !! below throws if it is null,
                    // which the catch turns into the save-failed toast.
                    val storePath = DotFileUtils.saveBitmap(mBitmap, this@DotLzpxfActivity)
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, storePath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    val uri = Uri.parse("file://$storePath")
                    this@DotLzpxfActivity.sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            uri
                        )
                    )

                    var templates: MutableList<String> =
                        DotSharedPreUtils.getInstance().getDataList<String>("templates")
                    // The newest path goes first: a stored list ["a","b"] becomes [new,"a","b"],
                    // and an empty list is replaced with a fresh ArrayList holding only the new
                    // path.
                    if (templates.size > 0) {
                        templates.add(0, storePath!!)
                    } else {
                        templates = ArrayList()
                        templates.add(storePath!!)
                    }

                    DotSharedPreUtils.getInstance().setDataList("templates", templates)

                    ToastUtils.showLong("保存完成")

                    // The activity closes only after a successful save, and it stays open on the
                    // null case or an exception.
                    finish()
                } else {
                    ToastUtils.showLong("图像合成失败，请重新合成")
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ToastUtils.showLong("保存失败")
        }
    }

    /**
     * Left empty because all setup, including the first request, happens in initView.
     */
    override fun initData() {
    }

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_lzpxf
    }

}

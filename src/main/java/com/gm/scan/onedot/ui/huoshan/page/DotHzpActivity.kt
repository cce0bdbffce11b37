/*
 * Takes a picture path and a type from the intent, compresses the picture with Luban, and sends it
 * Base64-encoded to DotHSUtils.loadHS. The Base64 reply is decoded into a video file, which then
 * plays in place of the picture. A loading dialog covers the whole request: loading() opens it,
 * and unLoading() closes it, adding a failure dialog when the request failed. videoFile is the
 * shared state: loadFinish sets it, saveVideo writes it to the album, and onRestart replays it.
 */
package com.gm.scan.onedot.ui.huoshan.page

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.gm.scan.onedot.R
import com.gm.scan.onedot.ext.loadFull
import com.gm.scan.onedot.ui.base.BaseActivity
import com.gm.scan.onedot.ui.huoshan.DotHSCallBack
import com.gm.scan.onedot.ui.huoshan.DotHSUtils
import com.gm.scan.onedot.ui.huoshan.dialog.DotLoadingDialog
import com.gm.scan.onedot.ui.huoshan.dialog.DotRXMHFailDialog
import com.gm.scan.onedot.ui.huoshan.view.CustomerVideoView
import com.gm.scan.onedot.util.DotBase64Util
import com.gm.scan.onedot.util.DotFileUtils
import com.gm.scan.onedot.util.DotStatusBarUtil
import com.gm.scan.onedot.util.RxUtils
import com.gm.scan.onedot.util.ToastUtils
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class DotHzpActivity : BaseActivity() {

    private var imageUris: String? = null
    /**
     * Stays null until loadFinish runs, and both saveVideo and onRestart check for that.
     */
    private var videoFile: File? = null

    /**
     * Passed as the first argument to loadHS, and keeps 1 when the intent has no "type" extra.
     */
    private var homeDisplayType = 1

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_hzp
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        DotStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_picture_hzp_all))
        if (null != intent) {
            homeDisplayType = intent.getIntExtra("type", 1)
            imageUris = intent.getStringExtra("imageUri")
        }

        // Starts the request first, while Glide shows the original picture until the video
        // replaces it.
        loadVideo()
        Glide.with(this).load(imageUris).into(findViewById<ImageView>(R.id.iv_picture_hzp_picture))
        // The save tap goes through loadFull, and saveVideo runs as its callback.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_picture_hzp_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadFull(this@DotHzpActivity) {saveVideo()}
            }
        })
        findViewById<ImageView>(R.id.iv_picture_hzp_close).setOnClickListener {
            finish()
        }
    }

    private var yjLoadingDialog: DotLoadingDialog? = null

    /**
     * Keeps one dialog instance, so a second call shows the same dialog again instead of creating
     * another.
     */
    private fun loading() {
        if (null == yjLoadingDialog) {
            yjLoadingDialog = DotLoadingDialog(this@DotHzpActivity)
            yjLoadingDialog!!.show()
        } else {
            yjLoadingDialog!!.show()
        }
    }

    /**
     * On failure the fail dialog is shown before the loading dialog is dismissed, so both steps
     * run on every outcome.
     */
    fun unLoading(success: Boolean) {
        if (!success) {
            DotRXMHFailDialog(this@DotHzpActivity).show()
        }
        if (null != yjLoadingDialog && yjLoadingDialog!!.isShowing) {
            yjLoadingDialog?.dismiss()
        }
    }

    private fun loadVideo() {
        loading()
        Luban.with(this@DotHzpActivity)
            .load(DotFileUtils.getFileByPath(imageUris))
            .ignoreBy(4).setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File?) {
                    // The compressed file is read as bytes and Base64-encoded; the other arguments
                    // are fixed as empty strings and -1.
                    DotHSUtils().loadHS(homeDisplayType, DotBase64Util.encode(DotFileUtils.readFileByBytes(file?.absolutePath)), "", "", -1, "", object : DotHSCallBack{
                        override fun finish(data: String?) {
                            // Results are handled inside runOnUiThread, so dialog and view work
                            // happens on the main thread.
                            runOnUiThread {
                                unLoading(true)
                                loadFinish(data)
                            }
                        }

                        override fun error() {
                            runOnUiThread {
                                unLoading(false)
                            }
                        }
                    })
                }

                // A compression error ends the same way as a failed request, with the fail dialog
                // and no video.
                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        unLoading(false)
                    }
                }
            }).launch()
    }

    fun loadFinish(data: String?) {
        // Decodes the reply into a file, then hides the picture and shows the video view in the
        // same place.
        videoFile = DotFileUtils.bytes2Video(DotBase64Util.decode(data))
        findViewById<ImageView>(R.id.iv_picture_hzp_picture).visibility = View.GONE
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).visibility = View.VISIBLE
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).setVideoPath(videoFile?.absolutePath)
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).start()
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
            override fun onCompletion(mp: MediaPlayer?) {
                // After the first playback ends, restart and keep looping
                if (!mp!!.isLooping) {
                    mp.start()
                    mp.isLooping=true
                }
            }
        })
    }

    /**
     * Only a successful save closes the screen; a failed save leaves it open so the user can try
     * again.
     */
    fun saveVideo() {
        if (null != videoFile) {
            if (DotFileUtils.saveVideoToAlbum(this, videoFile!!.absolutePath)) {
                ToastUtils.showLong("保存完成")
                finish()
            } else {
                ToastUtils.showLong("保存失败")
            }
        } else {
            // Reached when no video was produced, for example after unLoading(false).
            ToastUtils.showLong("图像合成失败，请重新合成")
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback while the screen is not in the foreground.
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).pause()
    }

    /**
     * Replays the video from its path with the same looping listener as loadFinish. The early
     * return covers the case where no video exists yet.
     */
    override fun onRestart() {
        super.onRestart()
        if (null == videoFile) {
            return
        }
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).setVideoPath(videoFile?.absolutePath)
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).start()
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
            override fun onCompletion(mp: MediaPlayer?) {
                // After the first playback ends, restart and keep looping
                if (!mp!!.isLooping) {
                    mp.start()
                    mp.isLooping=true
                }
            }
        })
    }


}

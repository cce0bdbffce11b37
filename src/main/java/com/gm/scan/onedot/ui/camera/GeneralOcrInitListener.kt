/*
 * Runs general text OCR on every photo in the preview activity once the OCR engine reports its
 * init result. For each path, a recognition request is issued. Its callback parses the JSON reply
 * into one identifyText entry, then, on the UI thread, advances the shared counter and progress.
 * When the counter equals the number of paths, the progress dialog is dismissed and the result
 * dialog is shown.
 */
package com.gm.scan.onedot.ui.camera

import com.gm.scan.onedot.bean.SupScanBean
import com.gm.scan.onedot.bean.WordsResultBean
import com.gm.scan.onedot.ui.zsscan.DotRecognizeServiceScan
import com.gm.scan.onedot.ui.zsscan.OcrUtilDot
import com.gm.scan.onedot.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.atomic.AtomicInteger

class GeneralOcrInitListener(val listener: TextEventListener, val index: AtomicInteger) : OcrUtilDot.InitListener {
    override fun onResult(b: Boolean?) {
        // The list is reset before the init flag is tested, so a failed init leaves it empty
        // instead of holding the last run's text.
        listener.activity.identifyText = ArrayList()
        if (!b!!) return
        for (i in listener.activity.photos!!.paths!!.indices) {
            val activity = listener.activity
            DotRecognizeServiceScan.recGeneralBasic(
                activity,
                activity.photos!!.paths!![i],
                object : DotRecognizeServiceScan.ServiceListener {
                    override fun onResult(result: String?) {
                        try {
                            val type = object : TypeToken<SupScanBean>() {}.type
                            val bean = Gson().fromJson<SupScanBean>(result, type)
                            if (bean.words_result!=null&&bean.words_result!!.isNotEmpty()){
                                val sb = StringBuffer()
                                // Recognized lines are joined with no separator, unlike the
                                // document mode, so two lines "ab" and "cd" become "abcd".
                                for (i in bean.words_result!!.indices) {
                                    sb.append(bean.words_result!![i].words)
                                }
                                activity.identifyText!!.add( WordsResultBean(sb.toString()))
                            }else{
                                // An empty reply still adds one blank entry, and so does a parse
                                // failure below, keeping the entry count equal to the photo count.
                                activity.identifyText!!.add( WordsResultBean(""))
                            }
                        } catch (e: Exception) {
                            activity.identifyText!!.add( WordsResultBean(""))
                        }
                        activity.runOnUiThread {
                            // The counter is not reset here and must start at zero; with 2 paths,
                            // the second increment reaches 2 and triggers the dismissal.
                            index.incrementAndGet()
                            listener.activity.updateProgress(index.get())
                            if (index.get() == listener.activity.photos!!.paths!!.size) {
                                listener.activity.dialog?.dismiss()
                                if (listener.activity.identifyText != null && listener.activity.identifyText!!.size > 0) {
                                    // Passes mode 1 to the result dialog, where the document
                                    // variant passes 7.
                                    listener.activity.showIdentifyTextDialog(1)
                                } else {
                                    ToastUtils.showShort("无识别结果")
                                }
                            }
                        }
                    }
                })
        }
    }
}

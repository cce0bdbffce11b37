/*
 * Runs document OCR on every photo in the preview activity once the OCR engine reports its init
 * result. Each path gets its own recognition request. Each callback turns the JSON reply into one
 * entry in the activity's identifyText list, then, on the UI thread, increments the shared counter
 * and reports progress. When the counter reaches the number of paths, the progress dialog closes
 * and the result dialog opens.
 */
package com.gm.scan.onedot.ui.camera

import com.gm.scan.onedot.bean.DocAnalysisBean
import com.gm.scan.onedot.bean.WordsResultBean
import com.gm.scan.onedot.ui.zsscan.DotRecognizeServiceScan
import com.gm.scan.onedot.ui.zsscan.OcrUtilDot
import com.gm.scan.onedot.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.atomic.AtomicInteger

class DocOcrInitListener(val listener: TextEventListener, val index: AtomicInteger) : OcrUtilDot.InitListener {
    override fun onResult(b: Boolean?) {
        // The list is replaced before the init flag is checked, so a failed init still leaves an
        // empty list rather than results from an earlier run.
        listener.activity.identifyText = ArrayList()
        if (!b!!) return
        for (i in listener.activity.photos!!.paths!!.indices) {
            val activity = listener.activity
            DotRecognizeServiceScan.recExampleDoc( activity,
                activity.photos!!.paths!![i],
                object : DotRecognizeServiceScan.ServiceListener {
                    override fun onResult(result: String?) {
                        try {
                            val type = object : TypeToken<DocAnalysisBean>() {}.type
                            val bean = Gson().fromJson<DocAnalysisBean>(result, type)
                            if (bean.results != null && bean.results!!.size > 0) {
                                val sb = StringBuffer()
                                // Each result's word is followed by a space and a newline, so a
                                // reply with two results gives two lines of text.
                                for (i in bean.results!!.indices) {
                                    sb.append(bean.results!![i].words?.word).append(" \n")
                                }
                                activity.identifyText!!.add(WordsResultBean( sb.toString()))
                            } else {
                                // Empty replies still add an entry, as do unparsable ones below,
                                // so each photo contributes exactly one entry whatever its
                                // outcome.
                                activity.identifyText!!.add( WordsResultBean(""))
                            }
                        } catch (e: Exception) {
                            activity.identifyText!!.add( WordsResultBean(""))
                        }
                        activity.runOnUiThread {
                            // The counter is shared and never reset here, so it must start at zero
                            // for this batch; with 3 paths, the third increment makes it 3 and
                            // finishes the run.
                            index.incrementAndGet()
                            listener.activity.updateProgress(index.get())
                            if (index.get() == listener.activity.photos!!.paths!!.size) {
                                listener.activity.dialog?.dismiss()
                                if (listener.activity.identifyText != null && listener.activity.identifyText!!.size > 0) {
                                    // Entries were added in callback arrival order, which may
                                    // differ from the photo order.
                                    listener.activity.showIdentifyTextDialog(7)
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

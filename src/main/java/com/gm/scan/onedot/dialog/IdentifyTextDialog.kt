/*
 * Pages through recognised text, starting at the given page index. The four buttons map to action
 * codes. The dialog handles each code itself and then reports it through sure.
 */
package com.gm.scan.onedot.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.gm.scan.onedot.R
import com.gm.scan.onedot.bean.WordsResultBean

/** The recognised text, page by page: 0 back, 1 save, 3 previous page, 4 next page. */
class IdentifyTextDialog(
    activity: Activity,
    private val pages: List<WordsResultBean>,
    private var page: Int,
    private val listener: OnSelectActionListener
) : Dialog(activity) {
    interface OnSelectActionListener {
        fun sure(posion: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_identify_text)
        show(page)
        mapOf(R.id.tv_identify_back to 0, R.id.tv_identify_save to 1, R.id.tv_identify_prev to 3, R.id.tv_identify_next to 4)
            .forEach { (id, action) ->
                findViewById<TextView>(id).setOnClickListener {
                    when (action) {
                        // Back and save both just close the dialog; what a save does is up to the
                        // listener.
                        0, 1 -> dismiss()
                        3 -> show(page - 1)
                        4 -> show(page + 1)
                    }
                    // The listener hears every action, including a page change that was clamped
                    // and so did not move.
                    listener.sure(action)
                }
            }
    }

    private fun show(index: Int) {
        // Keeps the index inside the list. With 3 pages, next from index 2 stays on 2 and previous
        // from index 0 stays on 0; an empty list gives index 0.
        page = index.coerceIn(0, maxOf(pages.size - 1, 0))
        // Page numbers start at 1: index 0 of 3 pages reads 第 1 / 3 页. With no pages it reads 第 1
        // / 0 页 and the text is empty.
        findViewById<TextView>(R.id.tv_identify_page).text = "第 ${page + 1} / ${pages.size} 页"
        findViewById<TextView>(R.id.tv_identify_text).text = pages.getOrNull(page)?.words
    }
}

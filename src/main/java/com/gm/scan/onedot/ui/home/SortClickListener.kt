/*
 * Opens a sort dialog and turns the chosen option into a sortType code from 0 to 5 plus an
 * isInvertSord flag, then calls scan.sortData() to reorder. The dialog is created once and kept on
 * the fragment, while its selection listener is set again on each event.
 */
package com.gm.scan.onedot.ui.home

import com.gm.scan.onedot.R
import com.gm.scan.onedot.dialog.SortDialog
import com.gm.scan.onedot.util.RxUtils

/**
 * @ClassName: SortClickListener
 */
class SortClickListener(private val scan : DotHomeFragmentScan) : RxUtils.OnEvent {
    override fun onEventClick() {
        if (scan.sortDialog == null) {
            scan.sortDialog = SortDialog(scan.requireActivity())
        }
        scan.sortDialog!!.onSelectSaveListener = object : SortDialog.OnSelectSaveListener {
            override fun save(id: Int) {
                // The time sorts set isInvertSord true and their invert variants false, and the
                // file-name pair flips this (4 false, 5 true); an unmatched id leaves the state
                // unchanged.
                when (id) {
                    R.id.create_time_sort -> {
                        scan.sortType = 0
                        scan.isInvertSord = true
                        scan.sortData()
                    }
                    R.id.create_time_invert_sort -> {
                        scan.sortType = 1
                        scan.isInvertSord = false
                        scan.sortData()
                    }
                    R.id.update_time_sort -> {
                        scan.sortType = 2
                        scan.isInvertSord = true
                        scan.sortData()
                    }
                    R.id.update_time_invert_sort -> {
                        scan.sortType = 3
                        scan.isInvertSord = false
                        scan.sortData()
                    }
                    R.id.file_name_sort -> {
                        scan.sortType = 4
                        scan.isInvertSord = false
                        scan.sortData()
                    }
                    R.id.file_name_invert_sort -> {
                        scan.sortType = 5
                        scan.isInvertSord = true
                        scan.sortData()
                    }
                }
            }
        }
        scan.sortDialog!!.showNow(scan.childFragmentManager, "sortDialog")
        // isRefresh is passed once and then cleared, so only the first opening after it is set
        // receives true.
        scan.sortDialog!!.setDefalut(scan.isRefresh)
        scan.isRefresh = false
    }
}

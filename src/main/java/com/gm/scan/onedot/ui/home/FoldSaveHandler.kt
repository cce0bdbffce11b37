package com.gm.scan.onedot.ui.home

import androidx.recyclerview.widget.RecyclerView

/**
 * The folder-save callback that [FoldUpdateObserver] reports to: the chosen row and its adapter,
 * inside the home fragment.
 */
class FoldSaveHandler(val row: Row) {
    class Row(val fragment: DotHomeFragmentScan, val position: Int, val adapter: RecyclerView.Adapter<*>)
}

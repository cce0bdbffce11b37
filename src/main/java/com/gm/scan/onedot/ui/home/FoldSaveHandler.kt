package com.gm.scan.onedot.ui.home

import androidx.recyclerview.widget.RecyclerView

/**
 * The folder-save callback that [FoldUpdateObserver] reports to: the chosen row and its adapter,
 * inside the home fragment.
 */
class FoldSaveHandler(val outer: Row) {
    class Row(val outer: Home, val position: Int, val adapter: RecyclerView.Adapter<*>)
    class Home(val outer: DotHomeFragmentScan)
}

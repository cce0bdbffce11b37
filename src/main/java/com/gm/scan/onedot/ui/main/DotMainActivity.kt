/*
 * Hosts the three main fragments in one container and keeps all of them added. It switches tabs by
 * showing one fragment and hiding the rest, so each keeps its state. onCreate adds or finds the
 * fragments, then wires each tab label to select, which also colours the labels.
 */
package com.gm.scan.onedot.ui.main

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.gm.scan.onedot.R
import com.gm.scan.onedot.ui.constellation.DotConstellationFragment
import com.gm.scan.onedot.ui.home.DotHomeFragmentScan
import com.gm.scan.onedot.ui.mortgage.DotMortgageFragment

/** The launcher: the document, mortgage and horoscope tabs, switched with show and hide. */
class DotMainActivity : FragmentActivity() {
    /**
     * Keyed by the tab label's view id; the linked map keeps the tab order.
     */
    private val tabs = linkedMapOf<Int, Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // After a recreation the restored fragments are found by their tags instead of added again.
        val transaction = supportFragmentManager.beginTransaction()
        listOf(R.id.tv_tab_home to ::DotHomeFragmentScan, R.id.tv_tab_mortgage to ::DotMortgageFragment,
            R.id.tv_tab_constellation to ::DotConstellationFragment).forEach { (id, create) ->
            tabs[id] = supportFragmentManager.findFragmentByTag("tab$id") ?: create().also { transaction.add(R.id.fl_main, it, "tab$id") }
        }
        // Committed at once so that select below can show and hide fragments that are already
        // attached.
        transaction.commitNow()
        listOf(R.id.tv_tab_home, R.id.tv_tab_mortgage, R.id.tv_tab_constellation).forEach { id ->
            findViewById<TextView>(id).setOnClickListener { select(id) }
        }
        select(R.id.tv_tab_home)
    }

    private fun select(tab: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        tabs.forEach { (id, fragment) ->
            if (id == tab) transaction.show(fragment) else transaction.hide(fragment)
            // The chosen label turns blue and the others grey.
            findViewById<TextView>(id).setTextColor(Color.parseColor(if (id == tab) "#3F9AF4" else "#484848"))
        }
        transaction.commitNow()
    }
}

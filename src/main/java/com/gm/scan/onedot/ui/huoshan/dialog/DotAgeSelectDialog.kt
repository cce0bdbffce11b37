/*
 * Lets the user pick between two ages with radio buttons and hands the pick to the listener on
 * confirm. It only reports, so the caller keeps the choice and feeds it back through setSelection.
 */
package com.gm.scan.onedot.ui.huoshan.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.gm.scan.onedot.R

/** Picks the age of the age effect: 5 (index 0) or 70 (index 1). */
class DotAgeSelectDialog(activity: Activity) : Dialog(activity) {
    interface OnSelectQuitListener {
        fun sure(age: Int)
    }

    private var listener: OnSelectQuitListener? = null

    fun setOnSelectButtonListener(listener: OnSelectQuitListener) {
        this.listener = listener
    }

    /**
     * Needs the content view, so call it only after show(). Any index other than 0 checks the old
     * age.
     */
    fun setSelection(index: Int) {
        findViewById<RadioButton>(if (index == 0) R.id.rb_age_young else R.id.rb_age_old).isChecked = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_age_select)
        findViewById<TextView>(R.id.tv_age_confirm).setOnClickListener {
            dismiss()
            // The young button gives 5, and anything else gives 70, even when no button is
            // checked.
            listener?.sure(if (findViewById<RadioGroup>(R.id.rg_age).checkedRadioButtonId == R.id.rb_age_young) 5 else 70)
        }
    }
}

/*
 * Lets the user pick one of six sort orders; each is a TextView whose id is the value passed to
 * the listener. The last choice is kept in selected and shown in blue while the others stay grey.
 * setDefalut can reset the choice to creation-time order.
 */
package com.gm.scan.onedot.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.gm.scan.onedot.R

/** The sort orders; the chosen one is marked and handed to [onSelectSaveListener] by its id. */
class SortDialog(activity: FragmentActivity) : DialogFragment() {
    interface OnSelectSaveListener {
        fun save(id: Int)
    }

    var onSelectSaveListener: OnSelectSaveListener? = null
    /**
     * Creation-time order is marked until the user picks another.
     */
    private var selected = R.id.create_time_sort
    private val ids = intArrayOf(
        R.id.create_time_sort, R.id.create_time_invert_sort, R.id.update_time_sort,
        R.id.update_time_invert_sort, R.id.file_name_sort, R.id.file_name_invert_sort
    )

    /** After a reload the list is in the default order again, so that one is marked. */
    fun setDefalut(isDefault: Boolean) {
        if (isDefault) selected = R.id.create_time_sort
        // Recolours at once if the view exists; otherwise onViewCreated marks the stored choice
        // when the dialog is shown.
        view?.let { mark(it) }
    }

    private fun mark(view: View) = ids.forEach {
        view.findViewById<TextView>(it).setTextColor(if (it == selected) Color.parseColor("#3F9AF4") else Color.parseColor("#484848"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_sort, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mark(view)
        ids.forEach { id ->
            view.findViewById<TextView>(id).setOnClickListener {
                // The choice is stored before dismissing, so reopening the same instance marks it.
                selected = id
                dismiss()
                onSelectSaveListener?.save(id)
            }
        }
    }
}

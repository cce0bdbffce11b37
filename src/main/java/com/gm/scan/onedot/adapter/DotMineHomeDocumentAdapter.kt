/*
 * Shows each saved document or folder as a row with a title, a cover and a tick that appears only
 * in selection mode. The mode is one flag that convert reads. The chosen state lives on each
 * FileDaoBean, so callers read the choices straight from the adapter's data. updateAllItems
 * switches the mode and sets every item, updateItems flips one, and both redraw the rows they
 * touched.
 */
package com.gm.scan.onedot.adapter

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.scan.onedot.R
import com.gm.scan.onedot.dao.FileDaoBean
import com.google.gson.Gson

/** The documents and folders of one level, with ticks to choose them in selection mode. */
class DotMineHomeDocumentAdapter(private val activity: FragmentActivity) :
    BaseQuickAdapter<FileDaoBean, BaseViewHolder>(R.layout.item_home_document) {
    private var selecting = false

    init {
        // Lets the host's child-click listener receive taps on the tick.
        addChildClickViewIds(R.id.iv_click)
    }

    /** Enters or leaves selection mode; nothing stays chosen. */
    fun updateAllItems(show: Boolean) = updateAllItems(false, show)

    /**
     * With choose and show both true, every item becomes chosen, as for select-all.
     */
    fun updateAllItems(choose: Boolean, show: Boolean) {
        selecting = show
        data.forEach { it.isChoose = choose }
        notifyDataSetChanged()
    }

    /** Chooses or un-chooses the item at [position]. */
    fun updateItems(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: FileDaoBean) {
        holder.setText(R.id.tv_title, item.title)
        val cover = holder.getView<ImageView>(R.id.iv_cover)
        // images holds a JSON array of page paths, and its first entry becomes the cover:
        // ["/a/1.jpg","/a/2.jpg"] gives /a/1.jpg. Null images or an empty array gives null.
        val firstPage = item.images?.let { Gson().fromJson(it, Array<String>::class.java)?.firstOrNull() }
        // Folders, and documents without a page, fall back to the built-in icons.
        if (item.isFolder || firstPage == null) {
            cover.setImageResource(if (item.isFolder) R.mipmap.ic_folder else R.mipmap.ic_document)
        } else {
            Glide.with(activity).load(firstPage).placeholder(R.mipmap.ic_document).into(cover)
        }
        holder.getView<ImageView>(R.id.iv_click).apply {
            // GONE rather than INVISIBLE, so the tick takes no space outside selection mode.
            visibility = if (selecting) View.VISIBLE else View.GONE
            setImageResource(if (item.isChoose) R.mipmap.ic_checked else R.mipmap.ic_unchecked)
        }
    }
}

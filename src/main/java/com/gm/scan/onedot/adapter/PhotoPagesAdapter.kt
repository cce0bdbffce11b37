/*
 * Loads each page path into a full image with Glide and shows the document icon while it loads.
 * The list passed in becomes the adapter's data.
 */
package com.gm.scan.onedot.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.scan.onedot.R

/** The page images of a document, one under the other. */
class PhotoPagesAdapter(paths: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_page, paths) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).placeholder(R.mipmap.ic_document).into(holder.getView<ImageView>(R.id.iv_page))
    }
}

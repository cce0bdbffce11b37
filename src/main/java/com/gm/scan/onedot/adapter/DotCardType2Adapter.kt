/*
 * Shows each card type's text in an item_card_type row; the activity argument is not kept.
 */
package com.gm.scan.onedot.adapter

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.scan.onedot.R
import com.gm.scan.onedot.bean.DotCardTypeBean

/** The card types of the certificate scan. */
class DotCardType2Adapter(activity: Activity) : BaseQuickAdapter<DotCardTypeBean, BaseViewHolder>(R.layout.item_card_type) {
    override fun convert(holder: BaseViewHolder, item: DotCardTypeBean) {
        // A null type shows an empty row.
        holder.setText(R.id.tv_card_type, item.type)
    }
}

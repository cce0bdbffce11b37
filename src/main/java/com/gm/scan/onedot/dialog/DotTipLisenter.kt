/*
 * Receives the confirm or cancel click from DotCommonTipDialog after the dialog has been
 * dismissed.
 */
package com.gm.scan.onedot.dialog

interface DotTipLisenter {
    fun confirm()
    fun cancel()
}

/*
 * One entry of the list returned by app/list, carrying only the app's name.
 */
package com.gm.scan.onedot.bean

class DotAppListBean(var appName: String? = null)

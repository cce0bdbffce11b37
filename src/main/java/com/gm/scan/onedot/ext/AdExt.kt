package com.gm.scan.onedot.ext

import android.app.Activity

// Stand-ins for the ad SDK's interstitial, full-screen and rewarded ads, which no registry here
// serves: no ad is shown and the callback runs at once.

fun loadInter(activity: Activity, callback: () -> Unit) = callback()

@JvmName("loadInterOnActivity")
fun Activity.loadInter(callback: () -> Unit) = callback()

fun loadFull(activity: Activity, callback: () -> Unit) = callback()

@JvmName("loadFullOnActivity")
fun Activity.loadFull(callback: () -> Unit) = callback()

fun loadReward(activity: Activity, callback: () -> Unit) = callback()

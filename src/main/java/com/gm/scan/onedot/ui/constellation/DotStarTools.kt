/*
 * Holds the sign table that the picker shows. The picker stores a sign by its one-based index in
 * this list, so the order of the list must not change.
 */
package com.gm.scan.onedot.ui.constellation

import com.gm.scan.onedot.R

/** The twelve signs in picker order, from Aquarius; position 3 (Aries) is the default. */
object DotStarTools {
    /**
     * isId is the image resource of the sign, and time is its date span as MM.DD-MM.DD; the last
     * span crosses the new year.
     */
    class Star(val isId: Int?, val name: String?, val time: String?)

    @JvmStatic
    fun getList(): List<Star>? = listOf(
        Star(R.mipmap.star_1, "水瓶座", "01.20-02.18"), Star(R.mipmap.star_2, "双鱼座", "02.19-03.20"),
        Star(R.mipmap.star_3, "白羊座", "03.21-04.19"), Star(R.mipmap.star_4, "金牛座", "04.20-05.20"),
        Star(R.mipmap.star_5, "双子座", "05.21-06.21"), Star(R.mipmap.star_6, "巨蟹座", "06.22-07.22"),
        Star(R.mipmap.star_7, "狮子座", "07.23-08.22"), Star(R.mipmap.star_8, "处女座", "08.23-09.22"),
        Star(R.mipmap.star_9, "天秤座", "09.23-10.23"), Star(R.mipmap.star_10, "天蝎座", "10.24-11.22"),
        Star(R.mipmap.star_11, "射手座", "11.23-12.21"), Star(R.mipmap.star_12, "摩羯座", "12.22-01.19")
    )
}

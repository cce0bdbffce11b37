// Stand-in for the view properties that the kotlin-android-extensions compiler plugin generated
// for layout qt_activity_picture_lzpxf (the plugin does not run with current Kotlin).
package kotlinx.android.synthetic.main.qt_activity_picture_lzpxf

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.gm.scan.onedot.R

val Activity.rl_picture_lzpxf_all: RelativeLayout get() = findViewById(R.id.rl_picture_lzpxf_all)
val Activity.tv_picture_lzpxf_age_select: TextView get() = findViewById(R.id.tv_picture_lzpxf_age_select)
val Activity.iv_picture_lzpxf_picture: ImageView get() = findViewById(R.id.iv_picture_lzpxf_picture)
val Activity.tv_picture_lzpxf_save: TextView get() = findViewById(R.id.tv_picture_lzpxf_save)
val Activity.iv_picture_lzpxf_close: ImageView get() = findViewById(R.id.iv_picture_lzpxf_close)

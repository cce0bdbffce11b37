/*
 * Shows a star-sign fortune screen: it reads the saved sign position, requests fortune data once
 * an app key is available, and draws that response into one of five tabs. Setup runs through init,
 * from initView or from onHiddenChanged when the fragment is shown; it wires the tab listener and
 * calls loadStar. loadStar sets astroid and the header, then either fetches a key through
 * AccountHelper or calls getRateList directly. A successful response is stored in astroFortuneBean
 * and drawn with the first tab. All five tab methods write into the same view ids and only read
 * the stored response, so whichever ran last decides what is on screen; none of them fetches.
 */
package com.gm.scan.onedot.ui.constellation

import account.api.helper.AccountHelper
import account.api.helper.InfroCallback
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import com.gm.scan.onedot.R
import com.gm.scan.onedot.api.DotRetrofitClient
import com.gm.scan.onedot.ext.loadInter
import com.gm.scan.onedot.ui.base.BaseFragment
import com.gm.scan.onedot.util.DotMmkvUtil
import com.gm.scan.onedot.util.DotObjectUtils
import com.gm.scan.onedot.util.DotStatusBarUtil
import com.gm.scan.onedot.util.RxUtils
import me.jessyan.autosize.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DotConstellationFragment : BaseFragment() {
    /**
     * Marker shown under the selected tab as a bottom compound drawable. It stays null until init
     * loads it and gives it bounds, so a tab drawn before then shows no marker.
     */
    private var drawable: Drawable? = null
    /**
     * Set on the first init call and never cleared, so the listener setup, the drawable and the
     * first load happen once per fragment instance.
     */
    private var isInit = false
    /**
     * Sent as the "appkey" request parameter. It is filled from the MMKV cache in loadStar or from
     * the account callback in getAccountInfro, and must be set before getRateList builds its map.
     */
    private var appKey: String? = null
    /**
     * Last response whose msg was "ok". It stays null until the first success. The tab methods
     * read it with safe calls, so before that they show zero ratings and hide the text rows.
     */
    private var astroFortuneBean: AstroFortuneBean? = null
    /**
     * Sign id sent with each fortune request. loadStar derives it from the saved picker position;
     * the default of 1 is what the default position 3 maps to.
     */
    private var astroid = 1

    private var fortuneJob: Job? = null

    //本年
    private fun constellationRadioFive() {
        // Marks radio five checked, bold and underlined, and resets the other four. It then fills
        // the shared views: ratings and health come from the today section, and the five text rows
        // come from the year section. It leaves ll_star_sign_5 to 7 and star_sign_content
        // untouched, so those keep whatever radio one or two last wrote.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setTypeface(null, Typeface.BOLD)

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, drawable)

        // Each missing level in the chain falls back to 0, so an absent section sets the stars to
        // zero rather than throwing.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
            (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
            (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
            (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
            (astroFortuneBean?.result?.today?.career ?: 0).toFloat()

        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
            astroFortuneBean?.result?.today?.health ?: 0
        // The health score is shown as a share of 5. For example, health 3 gives 3.0 / 5 * 100 =
        // 60.0, which displays as "60.0%", because Double.toString keeps the decimal. The progress
        // bar above gets the raw 3.
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
            (((astroFortuneBean?.result?.today?.health
                ?: 0).toDouble() / 5) * 100).toString() + "%"

        // TextUtils.isEmpty is true for both null and "". A missing year section therefore hides
        // the row, and toString below only ever runs on non-empty text.
        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.year?.job.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.year?.love.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.year?.money.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text =
                astroFortuneBean?.result?.year?.career.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.year?.health.toString()
        }

    }

    //本月
    private fun constellationRadioFour() {
        // Same layout work as radio five, but the bold text and underline go on radio four. The
        // text rows are read from the month section, while the ratings and health still come from
        // the today section. It also leaves the lucky-star labels and star_sign_content as they
        // were.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setTypeface(null, Typeface.NORMAL)

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, null)

        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
            (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
            (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
            (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
            (astroFortuneBean?.result?.today?.career ?: 0).toFloat()

        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
            astroFortuneBean?.result?.today?.health ?: 0
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
            (((astroFortuneBean?.result?.today?.health
                ?: 0).toDouble() / 5) * 100).toString() + "%"

        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.month?.job.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.month?.love.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.month?.money.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text =
                astroFortuneBean?.result?.month?.career.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.month?.health.toString()
        }

    }

    //今日
    @SuppressLint("SetTextI18n")
    private fun constellationRadioOne() {
        // Marks radio one as the only bold, underlined tab. Ratings, health, the three lucky
        // labels and star_sign_content come from the today section, and the five text rows come
        // from the week section. If radio one was not already checked, setting isChecked fires the
        // RadioGroup listener in init, which calls loadInter and then this method again.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setTypeface(null, Typeface.NORMAL)

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, null)

        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
            (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
            (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
            (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
            (astroFortuneBean?.result?.today?.career ?: 0).toFloat()

        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
            astroFortuneBean?.result?.today?.health ?: 0
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
            (((astroFortuneBean?.result?.today?.health
                ?: 0).toDouble() / 5) * 100).toString() + "%"

        // Each row follows the same pattern: its LinearLayout is hidden when the week text is null
        // or empty, and otherwise shown with that text.
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.week?.job.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.week?.love.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.week?.money.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text =
                astroFortuneBean?.result?.week?.career.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.week?.health.toString()
        }

        // Each label is a fixed caption followed by two tab characters and the value. The value is
        // appended through string concatenation, so a missing value is written as text rather than
        // skipped.
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text =
            "贵人星座\t\t" + astroFortuneBean?.result?.today?.star
        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text =
            "幸运颜色\t\t" + astroFortuneBean?.result?.today?.color
        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text =
            "幸运数字\t\t" + astroFortuneBean?.result?.today?.number

        // This is one of the views that only radio one and radio two write, so the other tabs keep
        // showing this text.
        requireView().findViewById<TextView>(R.id.star_sign_content).text =
            astroFortuneBean?.result?.today?.presummary.toString()
    }

    //本周
    private fun constellationRadioThree() {
        // Marks radio three as the bold, underlined tab. Ratings and health come from the today
        // section, and the five text rows from the week section, the same sources radio one uses.
        // It does not update the lucky labels or star_sign_content, which keep their previous
        // text.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setTypeface(null, Typeface.NORMAL)

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, null)

        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
            (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
            (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
            (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
            (astroFortuneBean?.result?.today?.career ?: 0).toFloat()

        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
            astroFortuneBean?.result?.today?.health ?: 0
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
            (((astroFortuneBean?.result?.today?.health
                ?: 0).toDouble() / 5) * 100).toString() + "%"

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.week?.job.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.week?.love.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.week?.money.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text =
                astroFortuneBean?.result?.week?.career.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.week?.health.toString()
        }

    }

    //明日
    @SuppressLint("SetTextI18n")
    private fun constellationRadioTwo() {
        // Marks radio two as the bold, underlined tab. It is the only tab that reads the tomorrow
        // section: the four ratings, health, the three lucky labels and star_sign_content all come
        // from there. The five text rows still come from the week section.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setTypeface(null, Typeface.NORMAL)

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, null)

        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
            (astroFortuneBean?.result?.tomorrow?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
            (astroFortuneBean?.result?.tomorrow?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
            (astroFortuneBean?.result?.tomorrow?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
            (astroFortuneBean?.result?.tomorrow?.career ?: 0).toFloat()

        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
            astroFortuneBean?.result?.tomorrow?.health ?: 0
        // Same percentage as the other tabs, but from tomorrow's health; for example, 4 gives 4.0
        // / 5 * 100 = "80.0%".
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
            (((astroFortuneBean?.result?.tomorrow?.health
                ?: 0).toDouble() / 5) * 100).toString() + "%"

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.week?.job.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.week?.love.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.week?.money.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text =
                astroFortuneBean?.result?.week?.career.toString()
        }

        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.week?.health.toString()
        }

        // Rewrites the same three label views that radio one fills, now with tomorrow's values.
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text =
            "贵人星座\t\t" + astroFortuneBean?.result?.tomorrow?.star
        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text =
            "幸运颜色\t\t" + astroFortuneBean?.result?.tomorrow?.color
        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text =
            "幸运数字\t\t" + astroFortuneBean?.result?.tomorrow?.number

        requireView().findViewById<TextView>(R.id.star_sign_content).text =
            astroFortuneBean?.result?.tomorrow?.presummary.toString()
    }

    /**
     * Asks AccountHelper for a code and continues only from inside the callback. The code becomes
     * appKey and is saved under "appkey", so the next loadStar finds it and skips this call. Only
     * after that is getRateList started, so the request is sent with the key just received.
     */
    private fun getAccountInfro() {
        AccountHelper.fetchAccountInfo(
            "YOUR_APP_CODE",
            false,
            "YOUR_ACCOUNT_KEY",
            object : InfroCallback {
                override fun jishuInfro(authcode: String?) {
                    appKey = authcode
                    // Saved before the request starts, so the key is cached even if the fortune
                    // request that follows fails.
                    DotMmkvUtil.set("appkey", authcode)
                    getRateList()

                }
            })
    }

    /**
     * Sends appKey and astroid and keeps the response only when msg equals "ok", an exact,
     * case-sensitive match. On success the stored bean is drawn through radio one, so every
     * successful load, including one after a sign change, returns the screen to the first tab.
     */
    private fun getRateList() {
        // The request runs on the main dispatcher, so the views touched after it return are on the
        // UI thread. The Job is kept in fortuneJob, which onDestroy cancels.
        fortuneJob = CoroutineScope(Dispatchers.Main).launch {
            // Exceptions from the request or from the rendering inside the try end the coroutine
            // without rethrowing. astroFortuneBean keeps its old value, or the new one if it was
            // assigned before the failure.
            try {
                val map = hashMapOf<String, Any>()
                // The map is rebuilt on each call, so a key or sign changed since the last request
                // is picked up. A null appKey is replaced so the map never holds null.
                map["appkey"] = appKey ?: ""
                map["astroid"] = astroid
                val bean = DotRetrofitClient(2).service.getAstroFortune(map)
                if (bean.msg == "ok") {
                    astroFortuneBean = bean
                    // Needs the fragment's view, because every tab method calls requireView and
                    // throws if the view is gone.
                    constellationRadioOne()

                } else {
                    // The rejected bean is dropped, and the screen keeps showing the previous
                    // response, if any.
                    LogUtils.e(bean.msg)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The layout must contain every id that init, loadStar and the tab methods look up.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_constellation
    }

    /**
     * Run-once setup. The listener must be attached here because the tab methods set isChecked,
     * and only the listener ties a check change to loadInter and a redraw.
     */
    private fun init() {
        if (isInit) {
            return
        }
        isInit = true
        // Gives the top bar to DotStatusBarUtil.setPaddingSmart together with the hosting
        // activity.
        DotStatusBarUtil.setPaddingSmart(
            requireActivity(),
            requireView().findViewById(R.id.rl_constellation_top)
        )

        // Loaded with a null theme through the two-argument Resources.getDrawable.
        drawable = resources.getDrawable(R.drawable.bg_3f9af4, null)
        // setCompoundDrawables uses the drawable's current bounds and does not measure it. Without
        // these bounds the marker would have zero size and not show. The minimum size is used as
        // the bounds.
        drawable?.let {
            it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
        }

        // Runs after the drawable is ready. The fetch started here renders on the main dispatcher
        // only after init has returned, so the marker exists by the time the first tab is drawn.
        loadStar()

        // Opens the star sign picker; its result (request code 999) reloads the star
        RxUtils.doubleClick(
            requireView().findViewById(R.id.tv_star_setting),
            object : RxUtils.OnEvent {
                // Reloads through onActivityResult, which matches on the same request code 999.
                override fun onEventClick() {
                    startActivityForResult(
                        Intent(requireActivity(), DotStarSettingActivity::class.java),
                        999
                    )
                }
            }
        )

        //单选按钮组选中改变监听
        requireView().findViewById<RadioGroup>(R.id.constellation_radio_group)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    // Every branch calls loadInter with an empty callback and then redraws the
                    // matching tab from the stored response. This also happens when a tab method
                    // checks a button in code, not only when the user taps.
                    R.id.constellation_radio_one -> {
                        requireActivity().loadInter {}
                        constellationRadioOne()
                    }
                    R.id.constellation_radio_two -> {
                        requireActivity().loadInter {}
                        constellationRadioTwo()
                    }
                    R.id.constellation_radio_three -> {
                        requireActivity().loadInter {}
                        constellationRadioThree()
                    }
                    R.id.constellation_radio_four -> {
                        requireActivity().loadInter {}
                        constellationRadioFour()
                    }
                    R.id.constellation_radio_five -> {
                        requireActivity().loadInter {}
                        constellationRadioFive()
                    }
                }
            }
    }

    private fun loadStar() {
        val dotStarTools = DotStarTools.getList()
        // The sign list must hold exactly 12 entries; otherwise nothing below runs, so neither the
        // header nor astroid changes and no request is made.
        if (dotStarTools != null && dotStarTools.size == 12) {
            var starPosition = DotMmkvUtil.getInt("star_position")
            // A stored 0 is treated as position 3.
            if (starPosition == 0) {
                starPosition = 3
            }
            // Rotates the picker position by two places: astroid = (position + 9) % 12 + 1. For
            // example, position 1 gives 11, position 3 gives 1 and position 12 gives 10. A
            // position outside 1 to 12 matches no branch and leaves astroid as it was.
            when (starPosition) {
                1 -> astroid = 11
                2 -> astroid = 12
                3 -> astroid = 1
                4 -> astroid = 2
                5 -> astroid = 3
                6 -> astroid = 4
                7 -> astroid = 5
                8 -> astroid = 6
                9 -> astroid = 7
                10 -> astroid = 8
                11 -> astroid = 9
                12 -> astroid = 10
            }
            Log.e("loadStar", "$starPosition == ")

            // Positions 1 to 12 address list indexes 0 to 11. The non-null assertions here and on
            // name and time throw if the chosen entry lacks an icon, name or time.
            requireView().findViewById<ImageView>(R.id.star_sign_icon)
                .setImageResource(dotStarTools[starPosition - 1].isId!!)
            requireView().findViewById<TextView>(R.id.star_sign_name).text =
                dotStarTools[starPosition - 1].name!!

            requireView().findViewById<TextView>(R.id.star_sign_time).text =
                dotStarTools[starPosition - 1].time!!

            // The key is re-read on every load, so a key cached by an earlier account callback is
            // reused and AccountHelper is only asked again while the cache is empty.
            appKey = DotMmkvUtil.getString("appkey")
            if (DotObjectUtils.isEmpty(appKey)) {
                getAccountInfro()
            } else {
                getRateList()
            }
        }
    }

    /**
     * The only call path into init besides onHiddenChanged. Both rely on the isInit guard, so
     * whichever runs first does the setup.
     */
    override fun initView() {
        init()
    }

    /**
     * Only the request code is checked. Any return from the picker, including a cancel, re-reads
     * the saved position and starts a new fetch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 999) {
            loadStar()
        }
    }

    /**
     * Because init is guarded, showing the fragment again after the first time does nothing here
     * and does not refetch. Refreshes come only from the picker result.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            init()
        }
    }

    override fun initData() {
    }

    /**
     * The cancel must come before super.onDestroy so the coroutine stops while the fragment is
     * still valid.
     */
    override fun onDestroy() {
        // A fortune request still in flight holds the fragment and its views until it ends.
        fortuneJob?.cancel()
        super.onDestroy()
    }
}

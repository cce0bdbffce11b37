/*
 * A three-page mortgage input screen: a radio group on top and a ViewPager below stay in step, one
 * page each for a business loan, a provident fund loan and a combination of both. Each page's own
 * radio group stores its chosen repayment label in way1, way2 or way3. Each page's start button
 * checks its fields in a fixed order and shows a toast on the first failure. If every check
 * passes, the raw field texts go into a DotMortgage, which toActivityResult hands to
 * DotMortgageResultActivity. Page views are inflated once and kept in mViews, so entered text
 * survives paging.
 */
package com.gm.scan.onedot.ui.mortgage

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.gm.scan.onedot.R
import com.gm.scan.onedot.ui.base.BaseFragment
import com.gm.scan.onedot.util.DotStatusBarUtil
import com.gm.scan.onedot.util.RxUtils

/**
 * Fields are filled by initView; tab01 to tab03 and mViews are used with !! afterwards, so the
 * click and pager callbacks assume initView has already run.
 */
class DotMortgageFragment : BaseFragment() {


    /**
     * The repayment label of page one, two and three in that order. Each starts as "等额本息", the
     * value the rb_way_one branch sets, and changes only through that page's rb_way listener.
     */
    private var way1 = "等额本息"
    private var way2 = "等额本息"
    private var way3 = "等额本息"
    /**
     * Kept in a field, but it is only read when it is assigned to the pager in initView.
     */
    private var mAdapter: PagerAdapter? = null
    /**
     * The inflated page views for business, provident fund and combination loans. The pager
     * adapter, the rb_way listeners and the start buttons all read them.
     */
    private var tab01: View? = null
    private var tab02: View? = null
    private var tab03: View? = null
    /**
     * Shown as the bottom compound drawable under whichever top radio button is active; the three
     * update methods share it.
     */
    private var drawable: Drawable? = null

    /**
     * Page 0 matches the business tab, the first branch of the top radio group.
     */
    override fun initData() {
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
    }

    /**
     * Wires the status bar padding, the top radio group, the three pages with their listeners and
     * buttons, the adapter and the page listener.
     */
    override fun initView() {
        DotStatusBarUtil.setPaddingSmart(requireContext(), requireView().findViewById<LinearLayout>(R.id.rl_mortgage_top));
        DotStatusBarUtil.darkMode(requireActivity(), true);
        drawable = resources.getDrawable(R.drawable.bg_64dace, null)
        // setCompoundDrawables uses the drawable's current bounds rather than its intrinsic size,
        // so without these bounds the underline would be drawn at zero size.
        drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
        // Each radio button switches the pager to its page
        requireView().findViewById<RadioGroup>(R.id.mortgage_radio_group).setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                // Tab clicks and swipes feed each other: the update method re-checks this button,
                // but the button is already checked, so the group listener does not fire again and
                // the round trip ends here.
                R.id.mortgage_radio_one -> {
                    requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
                    updateMortgageRadioOne()
                }
                R.id.mortgage_radio_two -> {
                    requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
                    updateMortgageRadioTwo()
                }
                R.id.mortgage_radio_three -> {
                    requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 2
                    updateMortgageRadioThree()
                }
            }
        }

        // Pages are inflated with no parent; the pager adds them itself in instantiateItem.
        val mInflater = LayoutInflater.from(requireContext())
        tab01 = mInflater.inflate(R.layout.layout_mortgage_business, null)
        tab02 = mInflater.inflate(R.layout.layout_mortgage_provident_fund, null)
        tab03 = mInflater.inflate(R.layout.layout_mortgage_combination, null)
        // All three layouts use the id rb_way. Each lookup runs on its own page view, so the
        // lookups cannot clash. Any other checked id leaves the label unchanged.
        tab01!!.findViewById<RadioGroup>(R.id.rb_way).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_way_one -> way1 = "等额本息"
                R.id.rb_way_two -> way1 = "等额本金"
            }
        }
        tab02!!.findViewById<RadioGroup>(R.id.rb_way).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_way_one -> way2 = "等额本息"
                R.id.rb_way_two -> way2 = "等额本金"
            }
        }
        tab03!!.findViewById<RadioGroup>(R.id.rb_way).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_way_one -> way3 = "等额本息"
                R.id.rb_way_two -> way3 = "等额本金"
            }
        }



        // The business loan button. Fields are checked in order: empty amount, empty rate, empty
        // or "0" years, then number format for all three, then the ranges. The first failure shows
        // a toast and returns.
        RxUtils.doubleClick(tab01!!.findViewById(R.id.bt_start_1), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (tab01!!.findViewById<EditText>(R.id.et_mor_amount).text.length == 0) {
                    Toast.makeText(requireContext(), "请输入贷款金额！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (tab01!!.findViewById<EditText>(R.id.et_mor_rate).text.length == 0) {
                    Toast.makeText(requireContext(), "请输入利率！", Toast.LENGTH_SHORT).show();
                    return
                }
                // Only the exact text "0" is treated as missing here, and it gets the same prompt
                // as an empty field.
                if (tab01!!.findViewById<EditText>(R.id.et_mor_time).text.toString().isNullOrEmpty() ||
                    tab01!!.findViewById<EditText>(R.id.et_mor_time).text.toString() == "0") {
                    Toast.makeText(requireContext(), "请输入贷款年限！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (!CheckNum.isNumber(tab01!!.findViewById<EditText>(R.id.et_mor_amount).text.toString()) || !CheckNum.isNumber(tab01!!.findViewById<EditText>(R.id.et_mor_rate).text.toString()) || !CheckNum.isNumber(tab01!!.findViewById<EditText>(R.id.et_mor_time).text.toString())
                ) {
                    Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show();
                    return
                }
                // The limits match the toast texts: the amount must lie from 1 to 9999 in the unit
                // the message shows as w元. For example, 0.5 fails the minimum check and 10000
                // fails the maximum check.
                if (tab01!!.findViewById<EditText>(R.id.et_mor_amount).text.toString().toDouble() > 9999) {
                    Toast.makeText(requireContext(), "贷款金额最高为9999w元！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (tab01!!.findViewById<EditText>(R.id.et_mor_amount).text.toString().toDouble() < 1) {
                    Toast.makeText(requireContext(), "贷款金额最低为1w元！", Toast.LENGTH_SHORT).show();
                    return
                }
                // The years field is parsed with toInt, so the 30-year limit compares whole
                // numbers; "30" passes and "31" is rejected.
                if (tab01!!.findViewById<EditText>(R.id.et_mor_time).text.toString().toInt() > 30) {
                    Toast.makeText(requireContext(), "贷款期限最高为30年！", Toast.LENGTH_SHORT).show();
                    return
                }
                // Worked case: way1 "等额本息", amount "50", rate "4.9", years "20" passes every check
                // and yields DotMortgage(way1, "50", "4.9", null, null, "20"). The texts are
                // passed unparsed, and the fourth and fifth slots stay null for a business-only
                // loan.
                toActivityResult(
                    DotMortgage(way1,
                        tab01!!.findViewById<EditText>(R.id.et_mor_amount).text.toString(),
                        tab01!!.findViewById<EditText>(R.id.et_mor_rate).text.toString(),
                        null,
                        null,
                        tab01!!.findViewById<EditText>(R.id.et_mor_time).text.toString()
                    )
                )
            }

        })
        // The provident fund button uses the same check order as the business button, but on this
        // page's field ids.
        RxUtils.doubleClick(tab02!!.findViewById(R.id.bt_start_2), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (tab02!!.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.length == 0) {
                    Toast.makeText(requireContext(), "请输入贷款金额！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (tab02!!.findViewById<EditText>(R.id.et_mor_provident_fund_rate).text.length == 0) {
                    Toast.makeText(requireContext(), "请输入利率！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (tab02!!.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString().isNullOrEmpty() ||
                    tab02!!.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString() == "0") {
                    Toast.makeText(requireContext(), "请输入贷款年限！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (!CheckNum.isNumber(tab02!!.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.toString()) || !CheckNum.isNumber(
                        tab02!!.findViewById<EditText>(R.id.et_mor_provident_fund_rate).text.toString()
                    ) || !CheckNum.isNumber(tab02!!.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString())
                ) {
                    Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show();
                    return
                }
                // The provident fund cap is 100 rather than 9999, so an amount of 150 is rejected
                // here, although it would pass on the business page.
                if (tab02!!.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.toString().toDouble() > 100) {
                    Toast.makeText(requireContext(), "公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (tab02!!.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.toString().toDouble() < 1) {
                    Toast.makeText(requireContext(), "公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (tab02!!.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString().toInt() > 30) {
                    Toast.makeText(requireContext(), "贷款期限最高为30年！", Toast.LENGTH_SHORT).show();
                    return
                }
                // The provident fund values fill the fourth and fifth arguments. The second and
                // third are null, the reverse of the business page, and the years always go last.
                toActivityResult(
                    DotMortgage(way2, null, null,
                        tab02!!.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.toString(),
                        tab02!!.findViewById<EditText>(R.id.et_mor_provident_fund_rate).text.toString(),
                        tab02!!.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString()
                    )
                )
            }
        })

        // The combination button needs both loan parts. All four empty checks come first, then
        // years, then one format check over all five fields, then each part's own range.
        RxUtils.doubleClick(tab03!!.findViewById(R.id.bt_start_3), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (tab03!!.findViewById<EditText>(R.id.et_mor_bus_amount).text.length == 0) {
                    Toast.makeText(requireContext(), "请输入商业贷款金额！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (tab03!!.findViewById<EditText>(R.id.et_mor_bus_rate).text.length == 0) {
                    Toast.makeText(requireContext(), "请输入商业贷款利率！", Toast.LENGTH_SHORT).show();
                    return
                }
                // Each empty check returns at once, so only the first missing field gets a toast,
                // in the order business amount, business rate, fund amount, fund rate.
                if (tab03!!.findViewById<EditText>(R.id.et_mor_fund_amount).text.length == 0) {
                    Toast.makeText(requireContext(), "请输入公积金贷款金额！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (tab03!!.findViewById<EditText>(R.id.et_mor_fund_rate).text.length == 0) {
                    Toast.makeText(requireContext(), "请输入公积金贷款利率！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (tab03!!.findViewById<EditText>(R.id.et_mor_com_time).text.toString().isNullOrEmpty() ||
                    tab03!!.findViewById<EditText>(R.id.et_mor_com_time).text.toString() == "0") {
                    Toast.makeText(requireContext(), "请输入贷款年限！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (!CheckNum.isNumber(tab03!!.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString()) || !CheckNum.isNumber(
                        tab03!!.findViewById<EditText>(R.id.et_mor_bus_rate).text.toString()
                    )
                    || !CheckNum.isNumber(tab03!!.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString())
                    || !CheckNum.isNumber(tab03!!.findViewById<EditText>(R.id.et_mor_fund_rate).text.toString()) || !CheckNum.isNumber(
                        tab03!!.findViewById<EditText>(R.id.et_mor_com_time).text.toString()
                    )
                ) {
                    Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show();
                    return
                }
                // The business part keeps the 1 to 9999 range of page one, and the fund part below
                // keeps the 1 to 100 range of page two. For example, business 300 with fund 120
                // fails only the fund maximum.
                if (tab03!!.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString().toDouble() > 9999) {
                    Toast.makeText(requireContext(), "商业贷款金额最高为9999w元！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (tab03!!.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString().toDouble() < 1) {
                    Toast.makeText(requireContext(), "商业贷款金额最低为1w元！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (tab03!!.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString().toDouble() > 100) {
                    Toast.makeText(requireContext(), "公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (tab03!!.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString().toDouble() < 1) {
                    Toast.makeText(requireContext(), "公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT).show();
                    return
                }
                if (tab03!!.findViewById<EditText>(R.id.et_mor_com_time).text.toString().toInt() > 30) {
                    Toast.makeText(requireContext(), "贷款期限最多30年！", Toast.LENGTH_SHORT).show();
                    return
                }
                // All six arguments are filled here: way3, business amount and rate, fund amount
                // and rate, then years.
                toActivityResult(
                    DotMortgage(way3, tab03!!.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString(),
                        tab03!!.findViewById<EditText>(R.id.et_mor_bus_rate).text.toString(),
                        tab03!!.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString(),
                        tab03!!.findViewById<EditText>(R.id.et_mor_fund_rate).text.toString(),
                        tab03!!.findViewById<EditText>(R.id.et_mor_com_time).text.toString()
                    )
                )
            }
        })

        // The order of adding fixes the page positions 0, 1 and 2 that the radio group and
        // onPageSelected rely on.
        mViews.add(tab01!!)
        mViews.add(tab02!!)
        mViews.add(tab03!!)
        // The adapter never creates views; it lends the three kept views to the pager.
        mAdapter = object : PagerAdapter() {

            override fun getCount(): Int {
                return mViews.size
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            // The same view object goes back into the container each time, so its text, radio
            // state and listeners are kept. For example, typing on page 0, moving to page 2 and
            // coming back still shows the typed amount.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mViews[position]
                container.addView(view)
                return view
            }

            // Only detaches the view; mViews still holds it for the next instantiateItem call on
            // that position.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(mViews[position])
            }
        }
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter

        // A swipe reaches the top tabs only through onPageSelected; the scroll callbacks are left
        // empty.
        requireView().findViewById<ViewPager>(R.id.viewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Switches on the pager's current item rather than the position argument. Positions
            // outside 0 to 2 match no branch.
            override fun onPageSelected(position: Int) {
                when (requireView().findViewById<ViewPager>(R.id.viewPager).currentItem) {
                    0 -> {
                        updateMortgageRadioOne()
                    }
                    1 -> {
                        updateMortgageRadioTwo()
                    }
                    2 -> {
                        updateMortgageRadioThree()
                    }
                }
            }

        })
    }

    /**
     * Declared after initView but filled there; as a property initializer it already exists when
     * initView runs.
     */
    private val mViews: MutableList<View> = ArrayList()

    /**
     * Every start button funnels through here after its checks pass.
     */
    private fun toActivityResult(data: DotMortgage) {
        DotMortgageResultActivity.actionStart(requireActivity(), data)
    }

    /**
     * Passed to BaseFragment as this fragment's layout.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_mortgage
    }


    /**
     * Makes button one the active tab: checked, color_484848, bold and underlined by drawable. The
     * other two get color_959595, normal weight and no bottom drawable. The three update methods
     * differ only in which button is active.
     */
    private fun updateMortgageRadioOne() {
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).isSelected = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).isChecked = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTextColor(requireActivity().getColor(R.color.color_484848));
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTextColor(requireActivity().getColor(R.color.color_959595));
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTextColor(requireActivity().getColor(R.color.color_959595));
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTypeface(null, Typeface.BOLD);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTypeface(null, Typeface.NORMAL);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTypeface(null, Typeface.NORMAL);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setCompoundDrawables(null, null, null, drawable);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setCompoundDrawables(null, null, null, null);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setCompoundDrawables(null, null, null, null);
    }

    /**
     * The same styling as updateMortgageRadioOne, with button two active.
     */
    private fun updateMortgageRadioTwo() {
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).isSelected = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).isChecked = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTextColor(requireActivity().getColor(R.color.color_959595));
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTextColor(requireActivity().getColor(R.color.color_484848));
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTextColor(requireActivity().getColor(R.color.color_959595));
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTypeface(null, Typeface.NORMAL);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTypeface(null, Typeface.BOLD);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTypeface(null, Typeface.NORMAL);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setCompoundDrawables(null, null, null, null);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setCompoundDrawables(null, null, null, drawable);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setCompoundDrawables(null, null, null, null);
    }

    /**
     * The same styling as updateMortgageRadioOne, with button three active; after this call,
     * checking button three is a no-op and does not fire the group listener again.
     */
    private fun updateMortgageRadioThree() {
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).isSelected = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).isChecked = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTextColor(requireActivity().getColor(R.color.color_959595));
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTextColor(requireActivity().getColor(R.color.color_959595));
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTextColor(requireActivity().getColor(R.color.color_484848));
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTypeface(null, Typeface.NORMAL);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTypeface(null, Typeface.NORMAL);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTypeface(null, Typeface.BOLD);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setCompoundDrawables(null, null, null, null);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setCompoundDrawables(null, null, null, null);
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setCompoundDrawables(null, null, null, drawable);
    }

}

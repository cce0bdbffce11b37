/*
 * Drives the mortgage tab's three calculators (business loan, provident fund loan and both
 * combined) by typing into their fields and pressing their buttons. Valid input starts
 * DotMortgageResultActivity, whose text is checked. Invalid input must show a toast and start
 * nothing. JUnit creates a new instance for each test, so every test launches the app again and
 * opens the mortgage tab.
 */
package com.gm.scan.onedot

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.gm.scan.onedot.ui.mortgage.DotMortgageResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MortgageTest {
    /**
     * Initialised before the init block runs, which needs the activity to already exist.
     */
    private val activity = launchApp().get() as FragmentActivity
    private val pager get() = activity.findViewById<ViewPager>(R.id.viewPager)

    init {
        activity.findViewById<View>(R.id.tv_tab_mortgage).performClick()
    }

    /** Fills the fields of the calculator on [tab] and presses its button. */
    private fun calculate(tab: Int, button: Int, vararg fields: Pair<Int, String>, equalPrincipal: Boolean = false) {
        activity.findViewById<View>(tab).performClick()
        // Advances the main looper by one second of clock time, so that delayed work from the page
        // switch runs before the fields are filled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        fields.forEach { (id, text) -> pager.findViewById<EditText>(id).setText(text) }
        // Searching from the button's grandparent keeps the lookup inside that calculator's own
        // layout when choosing the equal-principal radio button.
        if (equalPrincipal) (pager.findViewById<View>(button).parent.parent as View).findViewById<View>(R.id.rb_way_two).performClick()
        pager.findViewById<View>(button).performClick()
    }

    private fun result(): String {
        // Taking the started intent removes it from the queue, so a later result() or refused()
        // only sees activities started after this one.
        val intent = shadowOf(activity).nextStartedActivity
        val page = Robolectric.buildActivity(DotMortgageResultActivity::class.java, intent).setup().get()
        return page.findViewById<TextView>(R.id.tv_mortgage_result).text.toString()
    }

    private fun business(amount: String, rate: String, years: String, equalPrincipal: Boolean = false) = calculate(
        R.id.mortgage_radio_one, R.id.bt_start_1,
        R.id.et_mor_amount to amount, R.id.et_mor_rate to rate, R.id.et_mor_time to years, equalPrincipal = equalPrincipal
    )

    @Test
    fun businessLoanForEachWay() {
        business("100", "4.9", "30")
        val equalPayment = result()
        // Example: 100万 at 4.9% over 360 months, with monthly rate r = 0.049/12, gives
        // 1,000,000·r(1+r)^360/((1+r)^360−1) = 5307.27. The total is 1,910,616.19, of which the
        // interest is 910,616.19.
        assertTrue(equalPayment, equalPayment.contains("每月月供：5307.27元\n支付利息：910616.19元\n还款总额：1910616.19元"))
        business("100", "4.9", "30", equalPrincipal = true)
        val equalPrincipal = result()
        // Example: the first month is 1,000,000/360 + 1,000,000·0.049/12 = 2777.78 + 4083.33 =
        // 6861.11. Each month drops by 2777.78·0.049/12 = 11.34, and the interest is 4083.33·361/2
        // = 737,041.67.
        assertTrue(equalPrincipal, equalPrincipal.contains("首月月供：6861.11元\n每月递减：11.34元\n支付利息：737041.67元"))
    }

    @Test
    fun providentFundLoan() {
        calculate(
            R.id.mortgage_radio_two, R.id.bt_start_2, R.id.et_mor_provident_fund_amount to "50",
            R.id.et_mor_provident_fund_rate to "3.25", R.id.et_mor_provident_fund_time to "20"
        )
        val text = result()
        // 20 years gives 240 months. 500,000 at 3.25% over those months gives 2835.98 a month.
        assertTrue(text, text.contains("还款月数：240个月\n每月月供：2835.98元\n支付利息：180634.91元"))
    }

    @Test
    fun combinationAddsBothLoans() {
        calculate(
            R.id.mortgage_radio_three, R.id.bt_start_3, R.id.et_mor_bus_amount to "100", R.id.et_mor_bus_rate to "4.9",
            R.id.et_mor_fund_amount to "50", R.id.et_mor_fund_rate to "3.25", R.id.et_mor_com_time to "30"
        )
        val text = result()
        // Both loans share the 30-year term. The monthly payment is 5307.27 for the business loan
        // plus 2176.03 for the fund loan, 7483.30 in all, and the interest is the total minus the
        // 1,500,000 principal.
        assertTrue(text, text.contains("贷款总额：150.00万元\n还款月数：360个月\n每月月供：7483.30元\n支付利息：1193987.57元\n还款总额：2693987.57元"))
    }

    private fun refused(message: String) {
        assertEquals(message, ShadowToast.getTextOfLatestToast())
        // A refused entry must not open the result page.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun emptyFieldsAreAskedFor() {
        business("", "4.9", "30")
        refused("请输入贷款金额！")
        // A term of "0" gets the same prompt as an empty field.
        business("100", "4.9", "0")
        refused("请输入贷款年限！")
    }

    @Test
    fun textThatIsNoNumberIsRefused() {
        // Exponent notation is refused as an invalid number.
        business("1e5", "4.9", "30")
        refused("输入的数字不合法！")
    }

    @Test
    fun amountsOutsideTheLimitsAreRefused() {
        // The business amount tops out at 9999 (万), so 10000 is refused.
        business("10000", "4.9", "30")
        refused("贷款金额最高为9999w元！")
        calculate(
            R.id.mortgage_radio_three, R.id.bt_start_3, R.id.et_mor_bus_amount to "100", R.id.et_mor_bus_rate to "4.9",
            R.id.et_mor_fund_amount to "0.5", R.id.et_mor_fund_rate to "3.25", R.id.et_mor_com_time to "30"
        )
        // In the combined calculator, a fund amount under 1 (万) is refused.
        refused("公积金贷款金额最低为1w元！")
    }

    @Test
    fun termsOverThirtyYearsAreRefused() {
        business("100", "4.9", "31")
        refused("贷款期限最高为30年！")
    }
}

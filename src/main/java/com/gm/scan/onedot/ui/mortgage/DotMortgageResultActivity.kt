/*
 * Computes and shows the repayment of a loan. actionStart passes the DotMortgage as a Serializable
 * extra, and initData reads it back. calculate splits the loan into its business and
 * provident-fund parts, part works out each one, and the results are summed into one Repayment
 * that is written out as text.
 */
package com.gm.scan.onedot.ui.mortgage

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.gm.scan.onedot.R
import com.gm.scan.onedot.ui.base.BaseActivity
import com.gm.scan.onedot.util.DotStatusBarUtil
import kotlin.math.pow

/** The repayment of a [DotMortgage]: monthly payment, interest and total. */
class DotMortgageResultActivity : BaseActivity() {
    /** Figures in yuan; [decrease] is the monthly decrease of 等额本金 and 0 for 等额本息. */
    class Repayment(val principal: Double, val months: Int, val firstMonth: Double, val decrease: Double, val interest: Double) {
        val total get() = principal + interest

        /**
         * Adds two parts with the same term, so months is taken from the left one; the money
         * figures, the first payment and the monthly decrease are all summed.
         */
        operator fun plus(other: Repayment) =
            Repayment(principal + other.principal, months, firstMonth + other.firstMonth, decrease + other.decrease, interest + other.interest)
    }

    override fun setLayoutId(): Int = R.layout.activity_mortgage_result

    override fun initView(savedInstanceState: Bundle?) {
        DotStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "计算结果"
    }

    override fun initData() {
        val mortgage = intent.getSerializableExtra(MORTGAGE) as DotMortgage
        val result = calculate(mortgage)
        // Formats yuan to two decimals, such as 5307.27元.
        val yuan = { value: Double -> "%.2f元".format(value) }
        findViewById<TextView>(R.id.tv_mortgage_result).text = buildString {
            append("还款方式：${mortgage.way}\n")
            // principal is in yuan, so 1,000,000 shows as 100.00万元.
            append("贷款总额：${"%.2f".format(result.principal / 10000)}万元\n")
            append("还款月数：${result.months}个月\n")
            // A positive decrease marks 等额本金. 等额本息, and 等额本金 at a zero rate, show one fixed
            // payment instead.
            if (result.decrease > 0) {
                append("首月月供：${yuan(result.firstMonth)}\n")
                append("每月递减：${yuan(result.decrease)}\n")
            } else {
                append("每月月供：${yuan(result.firstMonth)}\n")
            }
            append("支付利息：${yuan(result.interest)}\n")
            append("还款总额：${yuan(result.total)}")
        }
    }

    companion object {
        private const val MORTGAGE = "mortgage"

        @JvmStatic
        fun actionStart(activity: FragmentActivity, mortgage: DotMortgage) {
            activity.startActivity(Intent(activity, DotMortgageResultActivity::class.java).putExtra(MORTGAGE, mortgage))
        }

        /** The business and the provident-fund part are each repaid over the same term, then added. */
        fun calculate(mortgage: DotMortgage): Repayment {
            // years must be a whole-number string; 4.5 throws NumberFormatException.
            val months = mortgage.years.toInt() * 12
            val parts = listOf(mortgage.busAmount to mortgage.busRate, mortgage.fundAmount to mortgage.fundRate)
                .filter { it.first != null && it.second != null }
                .map { (amount, rate) -> part(mortgage.way, amount!!.toDouble() * 10000, rate!!.toDouble() / 100 / 12, months) }
            // reduce throws when neither part has both an amount and a rate, so the input must
            // give at least one.
            return parts.reduce(Repayment::plus)
        }

        private fun part(way: String, principal: Double, monthRate: Double, months: Int): Repayment {
            if (way == "等额本金") {
                val base = principal / months
                // The principal is repaid in even shares and interest runs on what is left. For
                // example, 1,200,000 yuan over 120 months at 6% gives a base of 10,000, a first
                // month of 16,000, a decrease of 50 and interest of 363,000.
                return Repayment(principal, months, base + principal * monthRate, base * monthRate, principal * monthRate * (months + 1) / 2)
            }
            // This is the annuity formula. A zero rate would make it divide by zero, so in that
            // case the principal is simply split. For example, 1,000,000 yuan over 360 months at
            // 4.9% gives about 5307.27 a month.
            val monthly = if (monthRate == 0.0) principal / months
            else principal * monthRate * (1 + monthRate).pow(months) / ((1 + monthRate).pow(months) - 1)
            // Interest is everything paid beyond the principal, about 910,616 yuan in that
            // example.
            return Repayment(principal, months, monthly, 0.0, monthly * months - principal)
        }
    }
}

package com.gm.scan.onedot.ui.mortgage

import java.io.Serializable

/**
 * A loan to calculate: the repayment way (等额本息 or 等额本金), the business and provident-fund
 * amounts (in 10,000 yuan) and annual rates (in percent), either part null when not taken, and
 * the term in years.
 */
class DotMortgage(
    val way: String,
    val busAmount: String?,
    val busRate: String?,
    val fundAmount: String?,
    val fundRate: String?,
    val years: String
) : Serializable

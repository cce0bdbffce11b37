/*
 * Runs the app's horoscope tab under Robolectric and compares what it shows with what the server
 * started by startStandIn returns. setUp starts that server before each test, and openTab launches
 * the launcher activity and clicks the horoscope tab. The tab loads off the main thread, so each
 * test waits with idleUntil before it reads any view. answer then repeats the app's request on the
 * test thread, using the appkey the app stored, and the screen is checked field by field against
 * that reply.
 */
package com.gm.scan.onedot

import android.app.Activity
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.gm.scan.onedot.ui.constellation.DotConstellationFragment
import com.gm.scan.onedot.ui.constellation.DotStarSettingActivity
import com.gm.scan.onedot.util.DotMmkvUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HoroscopeTest {
    /**
     * Set only by openTab, so any test that reads page or activity before calling it fails with an
     * uninitialized-property error.
     */
    private lateinit var activity: FragmentActivity
    /**
     * Looked up again on every access, so it always finds the current fragment. first throws if no
     * DotConstellationFragment is attached, and requireView throws if that fragment has no view
     * yet.
     */
    private val page get() = activity.supportFragmentManager.fragments.first { it is DotConstellationFragment }.requireView()
    /**
     * Reads the view's text at the moment of the call, so a call right after a click sees the
     * updated screen.
     */
    private fun text(id: Int) = page.findViewById<TextView>(id).text.toString()

    @Before
    fun setUp() = startStandIn()

    private fun openTab() {
        activity = launchApp().get() as FragmentActivity
        activity.findViewById<View>(R.id.tv_tab_constellation).performClick()
    }

    /** What the horoscope server answers for [astroid], to compare the screen with. */
    private fun answer(astroid: Int): JsonObject {
        // The appkey is read from DotMmkvUtil when answer is called, so answer must run after the
        // app has fetched and stored its key.
        val url = RuntimeEnvironment.getApplication().getString(R.string.base_url) +
            "astro/fortune?appkey=${DotMmkvUtil.getString("appkey")}&astroid=$astroid"
        // The call is synchronous on the test thread, and use closes the response once the body
        // has been read.
        return OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            Gson().fromJson(it.body!!.string(), JsonObject::class.java).getAsJsonObject("result")
        }
    }

    @Test
    fun firstShowFetchesTheKeyThenTodaysFortune() {
        openTab()
        // The fortune arrives asynchronously, so this waits until the content field is no longer
        // empty.
        idleUntil("today's fortune") { text(R.id.star_sign_content).isNotEmpty() }
        // Checks that the key was fetched on first show and stored under "appkey" before the
        // fortune request.
        assertTrue(DotMmkvUtil.getString("appkey")!!.startsWith("key-"))
        // With no sign picked, the tab shows 白羊座, whose fortune is fetched as astroid 1.
        assertEquals("白羊座", text(R.id.star_sign_name))
        val today = answer(1).getAsJsonObject("today")
        assertEquals(today["presummary"].asString, text(R.id.star_sign_content))
        // The star rating is set straight from the reply's "summary" number.
        assertEquals(today["summary"].asFloat, page.findViewById<RatingBar>(R.id.star_sign_rating_1).rating)
        // The colour row shows its label and two tab characters before the value.
        assertEquals("幸运颜色\t\t" + today["color"].asString, text(R.id.ll_star_sign_6))
    }

    @Test
    fun eachPeriodTabShowsItsValues() {
        openTab()
        idleUntil("today's fortune") { text(R.id.star_sign_content).isNotEmpty() }
        // One reply holds every period, so it is fetched once and compared against each tab in
        // turn.
        val result = answer(1)
        // Each period's values are asserted right after its click with no idling, so the switch
        // must fill in from data already loaded.
        page.findViewById<View>(R.id.constellation_radio_two).performClick()
        assertEquals(result.getAsJsonObject("tomorrow")["presummary"].asString, text(R.id.star_sign_content))
        assertEquals(result.getAsJsonObject("week")["job"].asString, text(R.id.tv_employment_luck))
        page.findViewById<View>(R.id.constellation_radio_three).performClick()
        assertEquals(result.getAsJsonObject("week")["love"].asString, text(R.id.tv_love_luck))
        page.findViewById<View>(R.id.constellation_radio_four).performClick()
        assertEquals(result.getAsJsonObject("month")["money"].asString, text(R.id.tv_fortune_luck))
        page.findViewById<View>(R.id.constellation_radio_five).performClick()
        assertEquals(result.getAsJsonObject("year")["health"].asString, text(R.id.tv_healthy_fortune))
    }

    @Test
    fun pickingASignReloadsItsFortune() {
        openTab()
        idleUntil("today's fortune") { text(R.id.star_sign_content).isNotEmpty() }
        page.findViewById<View>(R.id.tv_star_setting).performClick()
        // nextStartedActivity takes the picker's intent off the queue, and the picker is then
        // built from that same intent.
        val request = shadowOf(activity).nextStartedActivity
        val picker = Robolectric.buildActivity(DotStarSettingActivity::class.java, request).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv_star)
        // A RecyclerView creates no item views until it is measured and laid out, and without that
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking position 0 stores 1 under "star_position". That sign then shows as 水瓶座 and is
        // fetched as astroid 11.
        assertEquals(1, DotMmkvUtil.getInt("star_position"))
        // Hands the picker's result code back to the tab's activity as if the picker had returned,
        // with no data intent.
        shadowOf(activity).receiveResult(request, shadowOf(picker).resultCode, null)
        // The name changes as soon as the result arrives. The content only changes after the new
        // fetch, which is why the next line waits.
        assertEquals("水瓶座", text(R.id.star_sign_name))
        idleUntil("Aquarius' fortune") { text(R.id.star_sign_content).startsWith("水瓶座") }
        assertEquals(answer(11).getAsJsonObject("today")["presummary"].asString, text(R.id.star_sign_content))
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
    }

    @Test
    fun aReplyThatIsNotOkLeavesTheScreen() {
        // A key is stored before launch, so the app sends this key and the server refuses it.
        DotMmkvUtil.set("appkey", "expired")
        openTab()
        // Nothing on screen changes on a refusal, so the wait is on the server's message being
        // logged under this tag.
        idleUntil("the refused request") { ShadowLog.getLogsForTag("AndroidAutoSize").any { it.msg == "APPKEY无效" } }
        assertEquals("白羊座", text(R.id.star_sign_name))
        assertEquals("", text(R.id.star_sign_content))
        // The screen keeps its defaults: the default sign, empty content and a zero rating.
        assertEquals(0f, page.findViewById<RatingBar>(R.id.star_sign_rating_1).rating)
    }
}

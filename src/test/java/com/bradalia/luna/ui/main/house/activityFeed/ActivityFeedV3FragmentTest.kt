/*
 * Robolectric tests for ActivityFeedV3Fragment that run against a local ApiServer. Before each
 * test the setup pins the default time zone to UTC, starts the server, points Prefs at it, signs
 * in over HTTP and stores the access token in LunaConfig. Teardown undoes all of that. showFeed
 * turns on one feature flag, waits until ActivityFeed reports the matching version, then hosts the
 * fragment in a bare FragmentActivity and waits for the first page. Loading is asynchronous, so
 * every check goes through idleUntil, which runs the main looper in small steps while background
 * work proceeds. row scrolls a position into view before its holder is read.
 */
package com.bradalia.luna.ui.main.house.activityFeed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bradalia.luna.R
import com.bradalia.luna.constants.Prefs
import com.bradalia.luna.model.intermediary.AppFeaturesModel
import com.bradalia.luna.system.LunaConfig
import com.bradalia.luna.ui.main.house.activityFeed.adapter.ActivityFeedAdapter
import com.bradalia.luna.ui.main.house.activityFeed.adapter.data.DateNode
import com.bradalia.luna.ui.main.house.activitylog.CameraEventDetailActivity
import com.bradalia.luna.ui.widgets.BadgeView
import com.bradalia.luna.utils.features.ActivityFeed
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubserver.ApiServer
import java.net.HttpURLConnection
import java.net.URL
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * NATIVE graphics makes drawing into a Bitmap produce real pixels, which badgeCorner reads to tell
 * which thumbnail became the badge.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActivityFeedV3FragmentTest {

    /**
     * Expected text of the first date header, and of the floating date indicator while that day is
     * at the top.
     */
    private val dec17 = "Thursday, December 17, 2026"
    /**
     * Read when the instance is constructed, before signIn changes the default, so stop can put
     * back the machine's own zone.
     */
    private val zone = TimeZone.getDefault()
    private lateinit var server: ApiServer
    private lateinit var token: String
    private lateinit var root: View
    /**
     * These are getters, not stored values, so they look the views up again after root is
     * reassigned when the fragment's view is recreated.
     */
    private val list get() = root.findViewById<RecyclerView>(R.id.rv_activity_feed)
    private val adapter get() = list.adapter as ActivityFeedAdapter

    @Before
    fun signIn() {
        // UTC keeps the expected day titles and event times independent of the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        server = ApiServer.start()
        Prefs.setApiRoot(server.root())
        // With doOutput set, HttpURLConnection sends a POST, and the response's accessToken is the
        // session used by the app's own requests.
        val connection = URL(server.root() + "session").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { it.write("""{"identifier":"ada@example.com","password":"Lunar#Key42"}""".toByteArray()) }
        token = JsonParser.parseReader(connection.inputStream.reader()).asJsonObject["accessToken"].asString
        // The token stays in a field so a test can restore it after swapping in an invalid one.
        LunaConfig.getConfig().setAccessToken(token)
    }

    @After
    fun stop() {
        // Clears Glide's singleton, so the next test does not reuse its image loads or threads.
        Glide.tearDown()
        server.stop()
        TimeZone.setDefault(zone)
    }

    /**
     * Polls for up to 10 s. Each round runs the main-looper tasks due within 20 ms, then sleeps 10
     * ms so network threads can deliver. The final assertTrue fails the test with the last result
     * if time runs out.
     */
    private fun idleUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertTrue(check())
    }

    private fun showFeed(flag: String, version: ActivityFeed.Version): FragmentActivity {
        // The model is built with only this one flag set to true, which selects the feed version.
        AppFeaturesModel.create(JsonObject().apply { addProperty(flag, true) })
        // The version is polled rather than assumed before the fragment is created, so the
        // fragment starts in that version's layout.
        idleUntil { ActivityFeed().getVersion() == version }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ActivityFeedV3Fragment.newInstance("house-1")
        // commitNow runs the transaction synchronously, so requireView returns the view straight
        // away.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        root = fragment.requireView()
        // 11 entries make up the first page: one date header plus its 10 events (days() reports
        // that day with 10 children after a refresh).
        idleUntil { adapter.data.size == 11 }
        return activity
    }

    private fun row(position: Int): View {
        // scrollToPosition is repeated inside the check because the RecyclerView only lays out and
        // binds the position after the looper runs; until then the holder is null.
        idleUntil { list.scrollToPosition(position); list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Scrolls to the last item on every round, so each newly appended page triggers the next load
     * until the footer shows the wanted view.
     */
    private fun scrollToEndUntilFoot(id: Int) = idleUntil { list.scrollToPosition(adapter.itemCount - 1); foot(id) }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    private fun shown(view: View, id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE
    private fun foot(id: Int) = shown(adapter.footerLayout!!, id)
    /**
     * Pairs each date header's title with its number of child events, in adapter order.
     */
    private fun days() = adapter.data.filterIsInstance<DateNode>().map { it.dataTitle to it.childNode.size }

    /** The colour at the centre of the badge corner of an event's icon. */
    private fun badgeCorner(row: View): Int {
        val badgeView = row.findViewById<BadgeView>(R.id.labelBadgeView)
        val bitmap = Bitmap.createBitmap(badgeView.width, badgeView.height, Bitmap.Config.ARGB_8888)
        badgeView.draw(Canvas(bitmap))
        // Samples a point a fifth of the way down and four fifths across: on a 100 by 100 badge
        // view that is pixel (80, 20).
        return bitmap.getPixel(badgeView.width * 4 / 5, badgeView.height / 5)
    }

    @Test
    fun v4ShowsDaysEventsBadgesAndThumbnailsAndLoadsPagesToTheEnd() {
        val activity = showFeed("activityFeedV4", ActivityFeed.Version.V4)
        assertEquals(dec17, text(row(0), R.id.date_title))
        assertEquals(dec17, text(root, R.id.activity_feed_date_indicator))
        assertEquals("Ada Owner locked Front Door", text(row(1), R.id.tv_content))
        assertEquals("7:40 PM", text(row(1), R.id.tv_time))
        // Ada's thumbnail (purple) is the badge of her event; an event without a user has none
        idleUntil { badgeCorner(row(1)) == 0xFF8E24AA.toInt() }
        assertTrue(badgeCorner(row(4)) != 0xFF8E24AA.toInt() && badgeCorner(row(4)) != 0xFFC62828.toInt())
        assertTrue(!shown(row(1), R.id.video) && shown(row(3), R.id.video))

        // the thumbnail of the event with an attachment opens its detail
        row(3).findViewById<View>(R.id.video).performClick()
        // Robolectric records the intent the click started instead of launching it, so its target
        // class and title extra can be checked.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CameraEventDetailActivity::class.java.name, started.component!!.className)
        assertEquals("Motion at Porch", started.getStringExtra("com.bradalia.camera_event_title"))

        // a date row collapses and expands its events
        row(0).performClick()
        // Collapsing leaves only the header (1 entry); expanding puts the 10 events back (11).
        assertEquals(1, adapter.data.size)
        row(0).performClick()
        assertEquals(11, adapter.data.size)

        scrollToEndUntilFoot(R.id.load_more_load_end_view_foot)
        // the second page adds two events to the day already shown
        assertEquals(listOf(dec17 to 12, "Wednesday, December 16, 2026" to 9, "Tuesday, December 15, 2026" to 9), days())
        // At the end of the list the indicator follows the scroll to the last day shown.
        assertEquals("Tuesday, December 15, 2026", text(root, R.id.activity_feed_date_indicator))
        assertTrue(!foot(R.id.load_more_loading_view_foot) && !foot(R.id.load_more_load_fail_view_foot))
    }

    @Test
    fun aFailedPageShowsRetryWhichLoadsItAndRefreshStartsOver() {
        val activity = showFeed("activityFeedV3", ActivityFeed.Version.V3)
        // older layouts: the spacer on the first event only, the shade on the day's last event
        assertTrue(shown(row(1), R.id.event_space_top) && !shown(row(2), R.id.event_space_top))
        // Row 10 is the tenth event, the last of its day on the first page.
        assertTrue(shown(row(10), R.id.shade) && !shown(row(10), R.id.line_view))

        // With an invalid token the next page request fails, so the footer shows its fail view and
        // the first page's 11 entries stay.
        LunaConfig.getConfig().setAccessToken("expired")
        scrollToEndUntilFoot(R.id.load_more_load_fail_view_foot)
        assertTrue(!foot(R.id.load_more_loading_view_foot) && !foot(R.id.load_more_load_end_view_foot))
        assertEquals(11, adapter.data.size)

        LunaConfig.getConfig().setAccessToken(token)
        // The valid token is restored before the fail footer is tapped, so the retried page loads
        // and the entries reach 22.
        adapter.footerLayout!!.findViewById<View>(R.id.load_more_load_fail_view_foot).performClick()
        idleUntil { adapter.data.size == 22 }
        assertTrue(!foot(R.id.load_more_load_fail_view_foot))
        // the day's last event so far is now the twelfth
        assertTrue(!shown(row(10), R.id.shade) && shown(row(10), R.id.line_view))
        assertTrue(shown(row(12), R.id.shade))

        // Brings the list back to its first row before the refresh.
        row(0)
        val refresh = root.findViewById<SwipeRefreshLayout>(R.id.activity_feed_swipe_refresh)
        // setRefreshing does not call the listener, so reflection reads SwipeRefreshLayout's
        // private mListener and calls onRefresh as a swipe would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refreshing state is expected to be set synchronously inside onRefresh, before any
        // response arrives.
        assertTrue(refresh.isRefreshing)
        // The refresh drops the loaded pages and starts over at the first page: one day with 10
        // events.
        idleUntil { adapter.data.size == 11 && !refresh.isRefreshing }
        assertEquals(listOf(dec17 to 10), days())

        // a new view for the fragment, as when it comes back from the back stack
        val fragment = activity.supportFragmentManager.fragments.single()
        // Detaching and attaching the same instance destroys its view and builds a new one, so
        // root is read again and the first row must be bound afresh.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        root = fragment.requireView()
        assertEquals(dec17, text(row(0), R.id.date_title))
    }
}

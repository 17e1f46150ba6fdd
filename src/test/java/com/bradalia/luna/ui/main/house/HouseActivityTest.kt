/*
 * Drives HouseActivity against a stub API server started for each test, signing in over plain HTTP
 * and then launching the activity for houses the server knows. The controller of every launched
 * activity is kept, so only the newest one is resumed and all of them can be paused before the
 * server stops. Assertions read the bottom navigation tabs, the visible texts under the fragment
 * container, dialogs and the intents the app queues. await polls the main looper for up to five
 * seconds for asynchronous work such as house loading, lock connection checks and firmware upgrade
 * dialogs. Failed HTTP calls and certificate errors are posted on the event bus directly.
 */
package com.bradalia.luna.ui.main.house

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bradalia.luna.Luna
import com.bradalia.luna.R
import com.bradalia.luna.autounlock.AuAux
import com.bradalia.luna.constants.Prefs
import com.bradalia.luna.model.Doorbell
import com.bradalia.luna.model.User
import com.bradalia.luna.model.credential.CredentialType
import com.bradalia.luna.orchestra.util.dialog.OrihsAlertDialogFragment
import com.bradalia.luna.model.intermediary.AppFeaturesModel
import com.bradalia.luna.model.livedata.Status
import com.bradalia.luna.system.LunaConfig
import com.bradalia.luna.ui.main.house.HouseActivity.Tabs
import com.bradalia.luna.ui.main.house.activityFeed.ActivityFeedV3Fragment
import com.bradalia.luna.ui.main.keychain.KeychainActivity
import com.bradalia.luna.ui.settings.AccessControlFragment
import com.bradalia.luna.ui.settings.accessManagement.AccessFingerprintListActivity
import com.bradalia.luna.ui.settings.accessManagement.GuestDetailActivity
import com.bradalia.luna.ui.settings.accessManagement.guestlist.view.GuestListV2Fragment
import com.bradalia.luna.ui.settings.otasetting.LockFirmwareUpdateActivity
import com.bradalia.luna.ui.startup.LandingPage
import com.bradalia.luna.utils.busEvents.CertificateExceptionEvent
import com.bradalia.luna.utils.busEvents.FirmwareUpgradeEvent
import com.bradalia.luna.utils.busEvents.HttpEvent
import com.bradalia.luna.utils.libextensions.LunaBus
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiServer

@RunWith(RobolectricTestRunner::class)
class HouseActivityTest {

    private lateinit var server: ApiServer
    private val app get() = Luna.getApp()
    private val controllers = mutableListOf<ActivityController<HouseActivity>>()

    @Before
    fun startServer() {
        // Each test gets its own server, and the API root preference points at it before the app
        // initialises.
        server = ApiServer.start()
        Prefs.setApiRoot(server.root())
        app.initToLevel(2)
        // Tests rely on guest management version 2 unless they change it themselves.
        await { AppFeaturesModel.guestManagementVersion() == 2 }
    }

    @After
    fun stop() {
        pauseAll()
        server.stop()
    }

    // as on a phone, only the top screen is resumed and gets bus events
    private fun pauseAll() = controllers.filter { it.get().lifecycle.currentState == Lifecycle.State.RESUMED }.forEach { it.pause() }

    private fun await(check: () -> Boolean) {
        // Polls for up to 5000 ms. Each round runs pending main-looper tasks and then sleeps 20 ms
        // so that real time passes for server calls. The final assertTrue rechecks the condition,
        // so a timeout fails the test.
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) idle().also { Thread.sleep(20) }
        assertTrue(check())
    }

    private fun signIn(email: String = "ada@example.com", password: String = "Lunar#Key42") {
        // Posts the credentials as JSON to the session endpoint; the access token and user in the
        // answer become the app's current sign-in.
        val body = RequestBody.create(null, """{"identifier":"$email","password":"$password"}""")
        val answer = JsonParser.parseString(OkHttpClient().newCall(Request.Builder().url(server.root() + "session").post(body).build())
            .execute().body()!!.string()).asJsonObject
        LunaConfig.getConfig().accessToken = answer["accessToken"].asString
        User.setCurrentUser(Gson().fromJson(answer["user"], User::class.java))
    }

    private fun house(id: String) = HouseActivity.createIntent(app, id)

    /**
     * Any earlier activity is paused first, so only the new one is resumed; when a saved state is
     * given, the activity is set up as if restored from it.
     */
    private fun launch(intent: Intent = house("house-1"), state: Bundle? = null): HouseActivity {
        pauseAll()
        val controller = Robolectric.buildActivity(HouseActivity::class.java, intent).let { if (state == null) it.setup() else it.setup(state) }
        controllers += controller
        // Returns once the house is loaded or the activity has begun finishing, as denied or
        // signed-out launches do.
        await { controller.get().viewModel.houseLiveData.value != null || controller.get().isFinishing }
        return controller.get()
    }

    private fun HouseActivity.tabs() = bottomNavigationView.menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun HouseActivity.select(tab: Int) {
        bottomNavigationView.selectedItemId = tab
        idle()
    }

    /**
     * Collects texts depth-first and skips any view that is not VISIBLE, together with all its
     * children.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun HouseActivity.shown() = texts(findViewById(R.id.fragment_container))

    /**
     * Clicks the first visible TextView, in depth-first order, whose text equals the row, and
     * reports whether one was found; any() stops the search at the first click.
     */
    private fun click(view: View, row: String): Boolean = view.visibility == View.VISIBLE &&
        (view is TextView && view.text == row && view.performClick() || view is ViewGroup && (0 until view.childCount).any { click(view.getChildAt(it), row) })

    private fun Activity.click(row: String) = assertTrue(click(window.decorView, row)).also { idle() }

    /**
     * Takes the next intent the app started off the shadow's queue, so each call returns a later
     * intent, and null once none is left.
     */
    private fun next() = shadowOf(app).nextStartedActivity

    private fun nextName() = next().component!!.className

    /**
     * Clicks an action on the newest showing MaterialDialog whose content starts with the given
     * text; it throws if no dialog matches.
     */
    private fun answer(content: String, action: DialogAction) = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()
        .last { it.isShowing && it.contentView?.text.toString().startsWith(content) }.getActionButton(action).performClick()

    @Test
    fun ownerTabsBackAndRecreate() {
        signIn()
        var activity = launch()
        // An owner sees five tabs, and the lock tab lists the locks with the favourite marked.
        assertEquals(listOf("LOCK", "DOORBELL", "ACTIVITY", "INVITE", "SETTINGS"), activity.tabs())
        assertEquals("Maple House", activity.houseNameView.text)
        assertEquals(listOf("Front Door (selected)", "Side Door"), activity.shown())

        activity.select(Tabs.DOORBELL)
        assertEquals(listOf("Porch"), activity.shown())
        activity.select(Tabs.ACTIVITY)
        assertTrue(activity.currentFragment is ActivityFeedV3Fragment)
        activity.select(Tabs.INVITE)
        assertTrue(activity.currentFragment is GuestListV2Fragment)
        assertEquals(listOf("Gus Guest"), activity.shown())
        activity.select(Tabs.SETTINGS)
        val settings = activity.currentFragment
        // Selecting the current tab again keeps the same fragment instance.
        activity.select(Tabs.SETTINGS)
        assertEquals(settings, activity.currentFragment)
        val rows = listOf("Name: Maple House", "Locks: 2", "Doorbells: 1", "People: 2")
        assertEquals(rows, activity.shown())

        // Recreating the activity keeps the selected tab and its content.
        activity = controllers.last().recreate().get()
        idle()
        assertEquals(Tabs.SETTINGS, activity.bottomNavigationView.selectedItemId)
        assertEquals(rows, activity.shown())

        // Back from another tab returns to the first tab; back on the first tab finishes the
        // activity.
        activity.onBackPressed()
        assertEquals(Tabs.LOCK, activity.bottomNavigationView.selectedItemId)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // after process death the tabs come back with the house
        val state = Bundle().also { controllers.last().pause().stop().saveInstanceState(it) }
        assertEquals(listOf("Front Door (selected)", "Side Door"), launch(state = state).shown())
    }

    @Test
    fun guestAccessV2() {
        signIn("gus@example.com", "Guest#Pass77")
        val activity = launch()
        // A guest sees only the lock and access tabs.
        assertEquals(listOf("LOCK", "ACCESS"), activity.tabs())
        activity.select(Tabs.ACCESS)
        activity.click("Front Door: Entry code")
        // Each row starts its own activity. next() consumes the intent, so the intent read after
        // the following click is that click's own.
        next().run {
            assertEquals(GuestDetailActivity::class.java.name, component!!.className)
            assertEquals(CredentialType.PIN, getSerializableExtra("credentialType"))
        }
        activity.click("Front Door: Distress code")
        assertEquals(CredentialType.PIN_DISTRESS, next().getSerializableExtra("credentialType"))
        activity.click("Front Door: Fingerprints")
        assertEquals(AccessFingerprintListActivity::class.java.name, nextName())
    }

    @Test
    fun guestAccessOldPinCodeOverTabs() {
        // Switching to version 1 before launch makes the access tab use AccessControlFragment.
        AppFeaturesModel.create(JsonObject().apply { addProperty("guestManagementVersion", 1) })
        await { AppFeaturesModel.guestManagementVersion() == 1 }
        signIn("gus@example.com", "Guest#Pass77")
        val activity = launch()
        activity.select(Tabs.ACCESS)
        assertTrue(activity.currentFragment is AccessControlFragment)
        activity.click("Entry code")
        // The code detail hides the bottom navigation; back shows it again along with the list.
        assertEquals(View.GONE, activity.bottomNavigationView.visibility)
        assertEquals(listOf("Entry code of Gus Guest", "Front Door", "Side Door"), activity.shown())

        activity.onBackPressed()
        idle()
        assertEquals(View.VISIBLE, activity.bottomNavigationView.visibility)
        assertEquals(listOf("Entry code"), activity.shown())
    }

    @Test
    fun firstTabByDevicesAndExtras() {
        signIn()
        // A house without locks has no lock tab and opens on the doorbell tab; back from that
        // first tab finishes the activity.
        val studio = launch(house("house-6"))
        assertEquals(listOf("DOORBELL", "ACTIVITY", "INVITE", "SETTINGS"), studio.tabs())
        assertEquals(listOf("Studio Gate"), studio.shown())
        studio.onBackPressed()
        assertTrue(studio.isFinishing)

        // Intent extras choose the first tab: either an explicit tab, or the doorbell tab when a
        // doorbell is passed.
        assertEquals(Tabs.INVITE, launch(HouseActivity.createIntent(app, "house-1", null, Tabs.INVITE)).bottomNavigationView.selectedItemId)
        val doorbell = HouseActivity.createIntent(app, "house-1", Doorbell(Doorbell.DoorbellType.Mars2))
        assertEquals(Tabs.DOORBELL, launch(doorbell).bottomNavigationView.selectedItemId)
        // the lock the intent names, not the house's favourite
        assertEquals(listOf("Front Door", "Side Door (selected)"), launch(HouseActivity.createIntent(app, "house-1", "lock-5")).shown())

        // a house without devices opens on an empty page and its tabs switch from there
        val empty = launch(house("house-8"))
        assertEquals(listOf("ACTIVITY", "INVITE", "SETTINGS"), empty.tabs())
        empty.select(Tabs.SETTINGS)
        assertEquals(listOf("Name: Elm Flat", "Locks: 0", "Doorbells: 0", "People: 1"), empty.shown())
    }

    @Test
    fun deniedFailedAndSignedOut() {
        signIn()
        // A house the user may not open finishes and starts the keychain instead.
        assertTrue(launch(house("house-7")).isFinishing)
        assertEquals(KeychainActivity::class.java.name, nextName())
        // its 403 synced the houses into the phone's table
        await { house("house-1").getStringExtra(HouseActivity.HOUSE_NAME_EXTRA) == "Maple House" }
        val keychain = Robolectric.buildActivity(KeychainActivity::class.java).setup().get()
        await { "Studio Loft" in texts(keychain.window.decorView) }
        // ada's houses, not the one where she has no role
        assertTrue(texts(keychain.window.decorView).containsAll(listOf("Maple House", "Studio Loft")))
        assertFalse("Hill Cabin" in texts(keychain.window.decorView))
        // Opening a house from the keychain passes the keychain class as the caller extra.
        keychain.click("Maple House")
        assertEquals(KeychainActivity::class.java, next().getSerializableExtra("com.bradalia.luna.navigation.caller"))

        // A house the server does not have leaves an error status but keeps the activity open.
        val missing = launch(house("house-9"))
        assertEquals(Status.ERROR, missing.viewModel.houseLiveData.value!!.status)
        assertFalse(missing.isFinishing)

        // An access token the server rejects signs the user out and leads to the landing page.
        LunaConfig.getConfig().accessToken = "expired"
        launch()
        await { User.currentUser() == null }
        assertEquals(LandingPage::class.java.name, nextName())

        // Without a signed-in user, creating the activity is enough for it to finish and open the
        // landing page.
        assertTrue(Robolectric.buildActivity(HouseActivity::class.java, house("house-1")).create().get().isFinishing)
        assertEquals(LandingPage::class.java.name, nextName())
    }

    @Test
    fun forbiddenClosesUnlessLogging() {
        signIn()
        val activity = launch()
        // Posts a 403 for the given path, as an HTTP call failing with that status would.
        val forbidden = { path: String -> LunaBus.getInstance().post(HttpEvent(Request.Builder().url(server.root() + path).build(), 403)) }
        // A 403 from log uploading is ignored, while a 403 for the house closes the activity.
        forbidden("log/upload")
        assertFalse(activity.isFinishing)
        forbidden("houses/house-1")
        assertTrue(activity.isFinishing)

        // the second of two 401s, or of two untrusted certificates, finds the user logged out already
        for (event in listOf(HttpEvent(Request.Builder().url(server.root() + "houses/house-1").build(), 401), CertificateExceptionEvent())) {
            // Each round signs in and launches again, because the previous round ended signed out.
            signIn()
            launch()
            repeat(2) { LunaBus.getInstance().post(event) }
            assertNull(User.currentUser())
            assertEquals(LandingPage::class.java.name, nextName())
        }
    }

    @Test
    fun dialogsAndDots() {
        signIn()
        // With this flag set, the launch shows the Auto-Unlock notice answered below.
        AuAux.setAutoDisabledFlag(app, "Auto-Unlock is off: Front Door")
        val activity = launch(house("house-1").putExtra("com.bradalia.luna.navigation.caller", KeychainActivity::class.java))

        // Three dialogs are answered in order. Accepting the Auto-Unlock notice clears the flag,
        // declining the Android 10 warning turns that warning off, and accepting the connect
        // prompt requests a permission with request code 102.
        answer("Auto-Unlock is off", DialogAction.POSITIVE)
        assertNull(AuAux.isAutoDisabled(app))
        answer("Auto-Unlock needs", DialogAction.NEGATIVE)
        assertFalse(AuAux.needsAndroid10PermissionWarning(app))
        answer("To connect to your lock", DialogAction.POSITIVE)
        assertEquals(102, shadowOf(activity).lastRequestedPermission.requestCode)

        // A pause and resume does not show any of those dialogs again.
        controllers.last().pause().resume()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })

        // The dots button is visible here, and tapping it finishes the activity.
        activity.findViewById<View>(R.id.house_activity_dots_button_container).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * Null while no upgrade dialog is attached under this tag.
     */
    private fun HouseActivity.upgradeDialog() = supportFragmentManager.findFragmentByTag("firmware_upgrade_dialog") as OrihsAlertDialogFragment?

    private fun HouseActivity.locks() = getHouse(intent, null).locks

    // once each lock was connected (or failed to) and its connection closed again
    private fun HouseActivity.awaitUpgradeCheck() = await {
        locks().all { (it.lockInfo != null || it.bluetoothConnectionError != null) && !it.hasOpenBLConnection() && !it.shouldCancelRetryRunnable() }
    }

    /**
     * Waits for the upgrade dialog, taps one of its buttons by id and checks that the dialog was
     * removed.
     */
    private fun HouseActivity.answerUpgrade(button: Int) {
        await { upgradeDialog() != null }
        upgradeDialog()!!.requireDialog().findViewById<View>(button).performClick()
        idle()
        assertNull(upgradeDialog())
    }

    /**
     * The next started intent must open the firmware update for that lock and carry an event of
     * exactly the given class.
     */
    private fun assertOffered(lockId: String, event: Class<out FirmwareUpgradeEvent>) = next().run {
        assertEquals(LockFirmwareUpdateActivity::class.java.name, component!!.className)
        assertEquals(lockId, getStringExtra("com.bradalia.lock_extras_key"))
        assertEquals(event, getParcelableExtra<FirmwareUpgradeEvent>("com.bradalia.firmware_upgrade_event")!!.javaClass)
    }

    @Test
    fun recommendedUpgradeIsOfferedOnceAndOpensTheUpdate() {
        signIn()
        // The lock in house-2 gets a recommended upgrade, and accepting it opens the update as
        // unforced.
        val activity = launch(house("house-2"))
        activity.answerUpgrade(R.id.dialogPositiveButton)
        assertOffered("lock-2", FirmwareUpgradeEvent.UnforcedUpgrade::class.java)
        activity.awaitUpgradeCheck()

        // the house coming again does not check again
        activity.houseObserver.onChanged(activity.viewModel.houseLiveData.value)
        // Half a second of looper rounds gives a second check time to show a dialog.
        repeat(25) { idle().also { Thread.sleep(20) } }
        assertNull(activity.upgradeDialog())
    }

    @Test
    fun declinedOrForcedUpgrade() {
        signIn()
        val declined = launch(house("house-2"))
        declined.answerUpgrade(R.id.dialogNegativeButton)
        // Declining starts nothing and leaves the house showing.
        assertNull(next())
        assertFalse(declined.isFinishing)
        assertEquals(listOf("Lake Door"), declined.shown())

        // The upgrade for house-3 is forced.
        launch(house("house-3")).answerUpgrade(R.id.dialogPositiveButton)
        assertOffered("lock-3", FirmwareUpgradeEvent.ForcedUpgrade::class.java)
    }

    @Test
    fun currentOrUnreachableLocksOfferNothing() {
        signIn()
        // house-1 and house-4 are checked in turn; neither shows the dialog, and no update
        // activity is started for either.
        for (houseId in listOf("house-1", "house-4")) {
            val activity = launch(house(houseId))
            activity.awaitUpgradeCheck()
            idle()
            assertNull(activity.upgradeDialog())
        }
        assertNull(next())
    }
}

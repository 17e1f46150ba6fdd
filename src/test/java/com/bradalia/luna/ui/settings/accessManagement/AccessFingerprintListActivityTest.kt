/*
 * Compose UI tests for AccessFingerprintListActivity, run against a local ApiServer. Each test
 * signs a user in over OkHttp, stores the token and current user, then launches the activity for a
 * lock id and a user id. Waits poll the semantics tree, or the latest Toast, for up to 5 s.
 * addFingerprint writes straight into the server's state, so the app only shows the entry after it
 * reloads. Teardown closes the scenario and stops the server, so every test must call open at
 * least once.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bradalia.luna.constants.Prefs
import com.bradalia.luna.model.User
import com.bradalia.luna.system.LunaConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.ApiServer

@RunWith(RobolectricTestRunner::class)
class AccessFingerprintListActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Started when JUnit constructs the instance, which happens once per test. The field is a var
     * because one test stops the server and starts a new one.
     */
    private var server = ApiServer.start()
    private lateinit var scenario: ActivityScenario<AccessFingerprintListActivity>

    @After
    fun stop() {
        scenario.close()
        server.stop()
    }

    /** Signs the seeded user in on the server, as the app's sign-in would. */
    private fun signIn(email: String, password: String) {
        Prefs.setApiRoot(server.root())
        val body = RequestBody.create(MediaType.get("application/json"), """{"identifier":"$email","password":"$password"}""")
        val answer = OkHttpClient().newCall(Request.Builder().url(server.root() + "session").post(body).build()).execute()
        val json = Gson().fromJson(answer.body()!!.string(), JsonObject::class.java)
        LunaConfig.getConfig().setAccessToken(json.get("accessToken").asString)
        // The session's user object becomes the app's current user, whose rights decide what the
        // screen offers.
        User.setCurrentUser(Gson().fromJson(json.get("user"), User::class.java))
    }

    private fun open(lock: String, user: String, email: String = "ada@example.com", password: String = "Lunar#Key42") {
        signIn(email, password)
        scenario = ActivityScenario.launch(
            AccessFingerprintListActivity.getIntent(ApplicationProvider.getApplicationContext(), lock, user)
        )
    }

    /**
     * compose.waitUntil polls for up to 5000 ms until at least one node carries the text, and
     * throws on timeout.
     */
    private fun await(text: String) = compose.waitUntil(5000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }


    /**
     * waitForIdle each round lets the activity post its toast. Only the latest toast is compared,
     * so an earlier one with other text does not satisfy the wait.
     */
    private fun awaitToast(text: String) = compose.waitUntil(5000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == text }

    /**
     * Appends a fingerprint named "Ring finger" to the server's fingerprints array for that lock
     * and user.
     */
    private fun addFingerprint(id: String, lock: String, user: String) =
        server.state.getAsJsonArray("fingerprints").add(Gson().toJsonTree(mapOf("id" to id, "lockID" to lock, "userID" to user, "name" to "Ring finger")))

    @Test
    fun listRefreshAndAddUpToTheUserLimitThenBackCloses() {
        open("lock-1", "user-2")
        await("Right thumb")
        await("Left index")

        compose.onNodeWithText("ADD FINGERPRINT").performClick()
        // With two fingerprints listed and a per-user limit of 3, adding is allowed and only a
        // toast is shown.
        awaitToast("A fingerprint slot is free")

        addFingerprint("fp-9", "lock-1", "user-2")
        // A downward swipe on the scrollable list fires pull to refresh, which picks up the
        // fingerprint added on the server.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        await("Ring finger")

        // now at the lock's per-user limit of 3
        compose.onNodeWithText("ADD FINGERPRINT").performClick()
        await("Fingerprint limit reached")
        compose.onNodeWithText("OK").performClick()
        // Waits until the dialog has left the tree after OK.
        compose.waitUntil(5000) { compose.onAllNodes(hasText("Fingerprint limit reached")).fetchSemanticsNodes().isEmpty() }

        // The back control is found as the clickable node beside the "Fingerprints" title.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Fingerprints"))).performClick()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun addOnAFullLockShowsTheLockLimitEvenWithUserSlotsLeft() {
        // This lock is expected to be full while the user still has per-user slots, so the lock's
        // limit dialog wins.
        open("lock-5", "user-1")
        await("Right index")
        compose.onNodeWithText("ADD FINGERPRINT").performClick()
        await("Lock is full")
        compose.onNodeWithText("OK").performClick()
        compose.waitUntil(5000) { compose.onAllNodes(hasText("Lock is full")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun noConnectionShowsTheNetworkDialogAndRetryLoadsFromTheServerBack() {
        open("lock-1", "user-2")
        await("Right thumb")
        // With the server down, the refresh cannot connect and the network dialog is expected.
        server.stop()
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        await("No connection")

        server = ApiServer.start()
        addFingerprint("fp-9", "lock-1", "user-2")
        // signIn points Prefs at the new server's root and takes a token from it, since the new
        // instance does not know the old session.
        signIn("ada@example.com", "Lunar#Key42")
        compose.onNodeWithText("RETRY").performClick()
        await("Ring finger")
    }

    @Test
    fun aGuestSeesHisListWithoutAddAndGetsAServerErrorForTheOwners() {
        open("lock-1", "user-2", "gus@example.com", "Guest#Pass77")
        await("Right thumb")
        await("Left index")
        assertEquals(0, compose.onAllNodes(hasText("ADD FINGERPRINT")).fetchSemanticsNodes().size)
        // The first scenario is closed before open replaces the field, since only the last one is
        // closed in teardown.
        scenario.close()

        // a guest may not read the owner's fingerprints: 403
        open("lock-1", "user-1", "gus@example.com", "Guest#Pass77")
        await("Something went wrong")
    }

    @Test
    fun anUnknownLockOrUserTakesTheEmptyListPath() {
        open("lock-9", "user-2")
        awaitToast("No fingerprints")
        scenario.close()
        // Clears the first open's toast; otherwise awaitToast would match it at once.
        ShadowToast.reset()
        open("lock-1", "user-9")
        awaitToast("No fingerprints")
    }
}

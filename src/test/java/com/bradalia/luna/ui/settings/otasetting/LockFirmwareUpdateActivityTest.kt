/*
 * Tests LockFirmwareUpdateActivity through Compose, plus its view model directly in one case,
 * against a local ApiServer and the Bluetooth LockDevice class. Each lock id takes a different
 * path: an available update, a refused update, a lock missing from the database, an out-of-range
 * lock, or a server error. Before each test the server starts, Prefs points at it and the owner's
 * token is stored. await runs the main looper's pending tasks on every poll, because the view
 * model's results reach the UI by posting there.
 */
package com.bradalia.luna.ui.settings.otasetting

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bradalia.luna.constants.Prefs
import com.bradalia.luna.model.firmwareupdate.FirmwareUpdateInfo
import com.bradalia.luna.model.firmwareupdate.FirmwareUpdateVersionResponse
import com.bradalia.luna.system.LunaConfig
import com.bradalia.luna.ui.settings.otasetting.model.OTAStep
import com.bradalia.luna.ui.settings.otasetting.viewmodel.LockFirmwareUpdateViewModel
import com.bradalia.luna.ui.settings.otasetting.viewmodel.LockFirmwareUpdateViewModelFactory
import com.bradalia.luna.utils.busEvents.FirmwareUpgradeEvent
import kotlinx.coroutines.Dispatchers
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import stubserver.ApiServer

@RunWith(RobolectricTestRunner::class)
class LockFirmwareUpdateActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var server: ApiServer

    @Before
    fun startServer() {
        server = ApiServer.start()
        Prefs.setApiRoot(server.root())
        LunaConfig.getConfig().setAccessToken(signIn("ada@example.com", "Lunar#Key42"))
    }

    @After
    fun stopServer() = server.stop()

    private fun signIn(email: String, password: String): String {
        val body = JsonObject().apply { addProperty("identifier", email); addProperty("password", password) }
        val request = Request.Builder().url(server.root() + "session")
            .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build()
        // use closes the response after its body has been read.
        OkHttpClient().newCall(request).execute().use { response ->
            return JsonParser.parseString(response.body()!!.string()).asJsonObject.get("accessToken").asString
        }
    }

    /**
     * event defaults to null; when one is given it goes into the launch intent alongside the lock
     * id.
     */
    private fun open(lockId: String, event: FirmwareUpgradeEvent? = null) = ActivityScenario.launch<LockFirmwareUpdateActivity>(
        LockFirmwareUpdateActivity.createIntent(ApplicationProvider.getApplicationContext(), lockId, event))

    private fun await(text: String) {
        // A 60 s limit, far longer than the other waits here, for the whole check and update to
        // finish.
        compose.waitUntil(60_000) {
            // runs what the view model's coroutines posted to the main thread since the last frame
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun aRecommendedUpdateRunsThroughTheLock() {
        open("lock-2").use {
            await("A firmware update is available")
            compose.onNodeWithText("UPDATE NOW").performClick()
            await("Update complete")
        }
    }

    @Test
    fun anEventOpensOnItsUpdateAndRetryUpdatesAgainAfterTheLockRefused() {
        // A "recommend" answer naming one chip and its target version, built in the test and
        // handed over as an unforced upgrade event.
        val answer = FirmwareUpdateVersionResponse("recommend", listOf(FirmwareUpdateInfo("nrf52", "c12b4e8", "1.2.0")))
        open("lock-6", FirmwareUpgradeEvent.UnforcedUpgrade(answer)).use {
            await("A firmware update is available")
            compose.onNodeWithText("UPDATE NOW").performClick()
            // The test expects this lock to refuse its first update, so the first attempt fails
            // and the retry succeeds.
            await("Update failed")
            compose.onNodeWithText("RETRY").performClick()
            await("Update complete")
        }
    }

    @Test
    fun aLockMissingFromTheDatabaseFailsTheCheckAndItsRetry() {
        // The factory is used only for its two repositories. The view model is built directly with
        // Dispatchers.Unconfined, so its coroutines start on the calling thread.
        val factory = LockFirmwareUpdateViewModelFactory("lock-9", null)
        val viewModel = LockFirmwareUpdateViewModel("lock-9", null, factory.lockRepository, factory.otaRepository, Dispatchers.Unconfined)
        // compose.waitUntil serves here only as a polling helper for the view model's state.
        compose.waitUntil(5_000) { viewModel.viewState.value.otaStep == OTAStep.OTA_GET_FIRMWARE_FAILED }
        viewModel.retryCheckFirmwareVersion()
        // Retrying the check for a lock missing from the database ends in the same failed step.
        assertEquals(OTAStep.OTA_GET_FIRMWARE_FAILED, viewModel.viewState.value.otaStep)
    }

    @Test
    fun anUnreachableLockFailsTheCheckAndCancelCloses() {
        open("lock-4").use { scenario ->
            await("Could not check for updates")
            compose.onNodeWithText("CANCEL").performClick()
            // Lets the cancel click's work finish before checking that the activity is finishing.
            compose.waitForIdle()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test
    fun aServerErrorFailsTheCheckAndRetryChecksAgain() {
        // a guest may see the locks, but the server answers its firmware checks with an error
        LunaConfig.getConfig().setAccessToken(signIn("gus@example.com", "Guest#Pass77"))
        open("lock-1").use {
            await("Could not check for updates")
            // The owner's token is put back before RETRY, so the second check gets a normal
            // answer.
            LunaConfig.getConfig().setAccessToken(signIn("ada@example.com", "Lunar#Key42"))
            compose.onNodeWithText("RETRY").performClick()
            await("Your lock is up to date")
        }
    }
}

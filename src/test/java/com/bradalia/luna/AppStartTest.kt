/*
 * Tests, against a stub API server, how starting the app fetches and stores the feature flags that
 * AppFeaturesModel's static getters read. Before each test the server starts and the API root
 * points at it. Storing happens off the test thread, so checks poll through awaitStored. The tests
 * cover fetched values and defaults, a failed fetch, a second create replacing the first row, and
 * the per-device-kind ids that fall back to built-in values.
 */
package com.bradalia.luna

import com.bradalia.luna.commons.model.AugDeviceType
import com.bradalia.luna.constants.Prefs
import com.bradalia.luna.model.Doorbell
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.intermediary.AppFeaturesModel
import com.bradalia.luna.utils.features.ActivityFeed
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ApiServer

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private lateinit var server: ApiServer

    @Before
    fun startServer() {
        server = ApiServer.start()
        Prefs.setApiRoot(server.root())
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Polls every 20 ms for up to 5 seconds, then asserts the check once more so a timeout fails
     * the test.
     */
    private fun awaitStored(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(check())
    }

    @Test
    fun startingFetchesTheFeatureFlagsAndTheGettersReadThem() {
        // before anything is stored the getters give Java's defaults, not create()'s
        assertEquals(0, AppFeaturesModel.guestManagementVersion())
        // Level 2 fetches the flags from the stub server, and the polling below waits for them to
        // be stored.
        Luna.getApp().initToLevel(2)

        awaitStored { AppFeaturesModel.guestManagementVersion() == 2 }
        assertEquals(ActivityFeed.Version.V4, ActivityFeed().getVersion())
        assertEquals("SALE", AppFeaturesModel.getSaleText())
        assertEquals(2500L, AppFeaturesModel.getTcpWakeupTimeout())
        assertTrue(AppFeaturesModel.use3dots())
        // keys absent from the server's answer take the defaults that create() sets
        assertEquals(35000, AppFeaturesModel.getVulcanReconnectTimeoutMillis())
        assertTrue(AppFeaturesModel.isRemoteLockingUnlockingUsed())
    }

    @Test
    fun aFailedFetchLeavesTheStoredRowAsItWas() {
        // Stores a row directly; fields it does not name take create()'s defaults.
        AppFeaturesModel.create(JsonObject().apply { addProperty("storesale", "OLD") })
        awaitStored { AppFeaturesModel.getSaleText() == "OLD" }
        // With the server gone, the fetch started below fails.
        server.stop()

        Luna.getApp().initToLevel(2)
        // No change is expected, so there is nothing to poll for; a fixed wait gives the failed
        // fetch time to finish first.
        Thread.sleep(500)

        assertEquals("OLD", AppFeaturesModel.getSaleText())
        // 1 is create()'s default, since the row stored above named only storesale.
        assertEquals(1, AppFeaturesModel.guestManagementVersion())
    }

    @Test
    fun aSecondCreateReplacesTheWholeRow() {
        AppFeaturesModel.create(JsonObject().apply { addProperty("storesale", "OLD"); addProperty("activityFeedV4", true) })
        awaitStored { AppFeaturesModel.getSaleText() == "OLD" }
        // The second row names neither storesale nor activityFeedV4.
        AppFeaturesModel.create(JsonObject().apply { addProperty("group", "beta") })

        awaitStored { AppFeaturesModel.getGroupName() == "beta" }
        // Nothing carries over from the first row: the sale text is null and the feed falls back
        // to V2.
        assertEquals(null, AppFeaturesModel.getSaleText())
        assertEquals(ActivityFeed.Version.V2, ActivityFeed().getVersion())
    }

    @Test
    fun deviceAmazonIdIsTheStoredOneOrTheBuiltInOnePerDeviceKind() {
        // The Lock's third argument chooses between two built-in lock ids.
        assertEquals("B0752V8D8D", AppFeaturesModel.getDeviceAmazonID(AugDeviceType.LOCK, Lock("l", Lock.LockType.Europa, true)))
        assertEquals("B0765JNS2D", AppFeaturesModel.getDeviceAmazonID(AugDeviceType.LOCK, Lock("l", Lock.LockType.Europa, false)))
        assertEquals("B0751BHH45", AppFeaturesModel.getDeviceAmazonID(AugDeviceType.DOORBELL, Doorbell(Doorbell.DoorbellType.Mars2)))
        // a doorbell without a device falls through to the keypad's id
        assertEquals("B015SLMR1U", AppFeaturesModel.getDeviceAmazonID(AugDeviceType.DOORBELL, null))

        Luna.getApp().initToLevel(2)
        // After the fetch the stored lock id replaces the built-in one, while the bridge id stays
        // built-in.
        awaitStored { AppFeaturesModel.getDeviceAmazonID(AugDeviceType.LOCK, null) == "B0SEEDLOCK" }
        assertEquals("B0168IXNFQ", AppFeaturesModel.getDeviceAmazonID(AugDeviceType.BRIDGE, null))
    }
}

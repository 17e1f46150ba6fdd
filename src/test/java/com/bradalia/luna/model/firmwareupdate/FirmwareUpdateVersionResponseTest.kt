/*
 * Tests that firmware-upgrade events and FirmwareUpdateVersionResponse keep their data through a
 * Parcel, and how the response's upgrade type and update list decide its firmwareVersionStatus.
 * roundTrip writes a value, rewinds and reads it back, so each check compares a read copy with the
 * original.
 */
package com.bradalia.luna.model.firmwareupdate

import android.os.Parcel
import android.os.Parcelable
import com.bradalia.luna.ui.settings.otasetting.model.FirmwareVersionStatus
import com.bradalia.luna.utils.busEvents.FirmwareUpgradeEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateVersionResponseTest {

    /**
     * One entry has all fields and one has nulls, so nulls must survive the parcel as well.
     */
    private val infos = listOf(FirmwareUpdateInfo("ble", "a1b2", "2.1.0"), FirmwareUpdateInfo("mcu", null, null))

    private fun <T : Parcelable> roundTrip(value: T): T {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(value, 0)
            // Rewinds so the read starts at what was just written.
            parcel.setDataPosition(0)
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            return parcel.readParcelable<T>(javaClass.classLoader) as T
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun upgradeEventsSurviveAParcelWithTheirFirmwareList() {
        val forced = FirmwareUpgradeEvent.ForcedUpgrade(FirmwareUpdateVersionResponse("upgrade", infos))
        val unforced = FirmwareUpgradeEvent.UnforcedUpgrade(FirmwareUpdateVersionResponse(null, infos))

        assertEquals(forced, roundTrip(forced))
        assertEquals(unforced, roundTrip(unforced))
        assertEquals(infos, roundTrip(FirmwareUpdateVersionResponse("recommend", infos)).updateInfo)
        // assertSame needs this event to come back as the same instance, not an equal copy.
        assertSame(FirmwareUpgradeEvent.NoNeedUpgrade, roundTrip(FirmwareUpgradeEvent.NoNeedUpgrade))
    }

    @Test
    fun statusFollowsUpgradeTypeOnlyWhenThereIsSomethingToUpdate() {
        assertEquals(FirmwareVersionStatus.FIRMWARE_FORCED_VERSION, FirmwareUpdateVersionResponse("upgrade", infos).firmwareVersionStatus)
        assertEquals(FirmwareVersionStatus.FIRMWARE_UNFORCED_VERSION, FirmwareUpdateVersionResponse("recommend", infos).firmwareVersionStatus)
        // An empty update list means no update, even when the type is upgrade.
        assertEquals(FirmwareVersionStatus.FIRMWARE_NO_NEED_VERSION, FirmwareUpdateVersionResponse("upgrade", emptyList()).firmwareVersionStatus)
        // A null or unrecognised type also yields no update, whatever the list holds.
        assertEquals(FirmwareVersionStatus.FIRMWARE_NO_NEED_VERSION, FirmwareUpdateVersionResponse(null, infos).firmwareVersionStatus)
        assertEquals(FirmwareVersionStatus.FIRMWARE_NO_NEED_VERSION, FirmwareUpdateVersionResponse("later", infos).firmwareVersionStatus)
    }
}

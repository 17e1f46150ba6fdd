/*
 * Models the outcomes of a firmware version check as parcelable events; the two upgrade cases
 * carry the version response.
 */
package com.bradalia.luna.utils.busEvents

import android.os.Parcelable
import com.bradalia.luna.model.firmwareupdate.FirmwareUpdateVersionResponse
import kotlinx.parcelize.Parcelize

/**
 * Sealed, so a `when` over these events can be exhaustive without an `else` branch.
 */
sealed class FirmwareUpgradeEvent : Parcelable {
    @Parcelize
    object CheckFirmwareError : FirmwareUpgradeEvent()

    @Parcelize
    object NoNeedUpgrade : FirmwareUpgradeEvent()

    @Parcelize
    data class UnforcedUpgrade(
        val upgradeInfo: FirmwareUpdateVersionResponse
    ) : FirmwareUpgradeEvent()

    @Parcelize
    data class ForcedUpgrade(
        val upgradeInfo: FirmwareUpdateVersionResponse
    ) : FirmwareUpgradeEvent()
}

/*
 * Decides whether a lock needs a firmware upgrade. checkFirmware first builds a map from chip name
 * to the firmware version the lock reports, for chip indexes 0 to 2. A chip is kept only when both
 * its version and its resolved chipset are known. An empty map ends the check with no upgrade.
 * Otherwise the map goes to the OTA repository with the lock id, and the reply's status becomes an
 * upgrade event, or an error event on failure.
 */
package com.bradalia.luna.ble2

import android.util.Log
import com.bradalia.ble2.LockInfo
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.capability.Chipset
import com.bradalia.luna.model.capability.LockCapabilities
import com.bradalia.luna.model.firmwareupdate.FirmwareUpdateVersionResponse
import com.bradalia.luna.ui.settings.otasetting.model.FirmwareVersionStatus
import com.bradalia.luna.ui.settings.otasetting.repo.OTARepository
import com.bradalia.luna.utils.AuResult
import com.bradalia.luna.utils.busEvents.FirmwareUpgradeEvent
import io.reactivex.Single
import kotlinx.coroutines.rx2.rxSingle
import org.slf4j.LoggerFactory
import java.util.Locale

class CheckFirmwareHelper(val lock: Lock, val lockInfo: LockInfo, val otaRepository: OTARepository) {

    /**
     * Suspends only for the repository call; a Failure result is logged and turned into
     * CheckFirmwareError rather than thrown.
     */
    suspend fun checkFirmware(): FirmwareUpgradeEvent {
        val chipMap = getUpgradeChipMap()
        // No chip has a known version, or capabilities are missing, so the repository is not asked
        // at all.
        if (chipMap.isEmpty()) {
            logger.debug("chipMap is empty, return no need upgrade")
            return FirmwareUpgradeEvent.NoNeedUpgrade
        }
        val r = otaRepository.getFirmwareVersion(lock.id, chipMap)
        return when(r) {
            is AuResult.Success<FirmwareUpdateVersionResponse> -> {
                toUpgradeEvent(r.value)
            }
            is AuResult.Failure -> {
                logger.error("failed to get firmware version ${r.error}")
                FirmwareUpgradeEvent.CheckFirmwareError
            }
        }
    }

    /**
     * Maps the reply's status one to one onto an event; both upgrade events carry the whole
     * response.
     */
    fun toUpgradeEvent(upgradeInfo: FirmwareUpdateVersionResponse): FirmwareUpgradeEvent {
        return when (upgradeInfo.firmwareVersionStatus) {
            FirmwareVersionStatus.FIRMWARE_NO_NEED_VERSION -> {
                logger.debug("no need upgrade")
                FirmwareUpgradeEvent.NoNeedUpgrade
            }
            FirmwareVersionStatus.FIRMWARE_UNFORCED_VERSION -> {
                logger.debug("not forced upgrade")
                FirmwareUpgradeEvent.UnforcedUpgrade(upgradeInfo)
            }
            FirmwareVersionStatus.FIRMWARE_FORCED_VERSION -> {
                logger.debug("forced upgrade")
                FirmwareUpgradeEvent.ForcedUpgrade(upgradeInfo)
            }
        }
    }

    @Deprecated(
        "This method should not be called, used checkFirmware() instead.",
        replaceWith = ReplaceWith("this.checkFirmware()")
    )
    /**
     * rxSingle runs checkFirmware when the Single is subscribed and passes its result or exception
     * to the subscriber.
     */
    fun checkFirmwareRx(): Single<FirmwareUpgradeEvent> {
        return rxSingle {  checkFirmware() }
    }

    /**
     * True only when the reported version for this index and the name of its resolved chipset both
     * differ from the literal "unknown". Indexes outside 0 to 2 log and return false before
     * resolveChipset is called, so its negative-index exception cannot fire from here.
     */
    fun isChipFirmwareKnown(lockInfo: LockInfo, chip: Int, lockCapabilities: LockCapabilities): Boolean {
        val firmwareVersion = when (chip) {
            0 -> lockInfo.primaryFirmwareVersion
            1 -> lockInfo.secondaryFirmwareVersion
            2 -> lockInfo.tertiaryFirmwareVersion
            else -> {
                Log.e("CHIP_INDEX", "Wrong Index Number Received")
                return false
            }
        }
        return "unknown" != firmwareVersion && "unknown" != Chipset.getChipsetString(
            resolveChipset(
                chip,
                lockCapabilities
            )
        )
    }

    /**
     * A missing named chip shifts later ones down: index 0 takes the primary, else the secondary,
     * else the tertiary; index 1 takes the secondary, else the tertiary; index 2 takes only the
     * tertiary. Secondary and tertiary names that contain the host CPU become HOSTCPU, but the
     * primary name is never checked for it. Example: a null primary and a secondary naming the
     * host CPU give HOSTCPU for both index 0 and index 1.
     */
    fun resolveChipset(chipIndex: Int, lockCapabilities: LockCapabilities): Chipset? {
        if (chipIndex < 0) {
            throw IllegalArgumentException(
                String.format(
                    Locale.US,
                    "Chip type index is less than 0 (found=%d)",
                    chipIndex
                )
            )
        }
        val chipset = when (chipIndex) {
            0 -> if (lockCapabilities.chipPrimary != null) Chipset.valueOf(lockCapabilities.chipPrimary!!.uppercase(
                Locale.US)) else if (lockCapabilities.chipSecondary != null) if (Chipset.containsHostCPU(
                        lockCapabilities.chipSecondary
                    )
                ) Chipset.HOSTCPU else Chipset.valueOf(lockCapabilities.chipSecondary!!.uppercase(Locale.US)) else if (lockCapabilities.chipTertiary != null) if (Chipset.containsHostCPU(
                    lockCapabilities.chipTertiary
                )
            ) Chipset.HOSTCPU else Chipset.valueOf(lockCapabilities.chipTertiary!!.uppercase(Locale.US)) else null
            1 -> if (lockCapabilities.chipSecondary != null) if (Chipset.containsHostCPU(lockCapabilities.chipSecondary)) Chipset.HOSTCPU else Chipset.valueOf(
                lockCapabilities.chipSecondary!!.uppercase(Locale.US)
            ) else if (lockCapabilities.chipTertiary != null) if (Chipset.containsHostCPU(lockCapabilities.chipTertiary)) Chipset.HOSTCPU else Chipset.valueOf(
                lockCapabilities.chipTertiary!!.uppercase(Locale.US)
            ) else null
            2 -> if (lockCapabilities.chipTertiary != null) if (Chipset.containsHostCPU(lockCapabilities.chipTertiary)) Chipset.HOSTCPU else Chipset.valueOf(
                lockCapabilities.chipTertiary!!.uppercase(Locale.US)
            ) else null
            else -> null
        }
        if (chipset != null) {
            return chipset
        }
        // No named chip for this index: fall back to the lock's included chips
        val chips: List<Chipset> = ArrayList(lockCapabilities.includedChips())
        // Example: no named chips and included chips [A, B] give B for index 1 and null for index
        // 2.
        if (chipIndex < chips.size) {
            return chips[chipIndex]
        }
        return null
    }

    /**
     * Returns chip name to reported firmware version. Missing capabilities or BLE capabilities
     * give an empty map straight away.
     */
    fun getUpgradeChipMap(): HashMap<String, String> {
        val chipMap = HashMap<Int, String>()
        val lockCapabilities = lock.getCapabilities()
        if (lockCapabilities == null) {
            logger.error("lock capabilities is null and stop ota background")
            return HashMap()
        }
        val lockBleLockCapabilities = lock.bleLockCapabilities
        if (lockBleLockCapabilities == null) {
            logger.error("lock bleLockCapabilities is null and stop ota background")
            return HashMap()
        }
        logger.debug("get chip list")
        // Each index is asked separately, and a null name leaves that index out of chipMap.
        val chip = lockCapabilities.getChipNameForOTA(lockBleLockCapabilities, 0)
        if (chip != null) {
            chipMap[0] = chip
        }
        val chip2 = lockCapabilities.getChipNameForOTA(lockBleLockCapabilities, 1)
        if (chip2 != null) {
            chipMap[1] = chip2
        }
        val chip3 = lockCapabilities.getChipNameForOTA(lockBleLockCapabilities, 2)
        if (chip3!=null){
            chipMap[2] = chip3
        }
        logger.debug("got chip list $chipMap")
        val requestChipMap = HashMap<String, String>()
        val chipFirmwareVerMap: MutableMap<Int, String> = LinkedHashMap()
        for ((key, value) in chipMap) {
            if (isChipFirmwareKnown(lockInfo, key, lockCapabilities)) {
                chipFirmwareVerMap[key] = value
            }
        }
        // Re-keys the map by chip name. Example: {0: A, 1: B} with primary version 1.2 and
        // secondary version unknown gives {A: 1.2}. If two indexes share a name, the one iterated
        // later overwrites the earlier version.
        for ((key, chipName) in chipFirmwareVerMap) {
            requestChipMap[chipName] = when (key) {
                0 -> {
                    lockInfo.primaryFirmwareVersion
                }
                1 -> {
                    lockInfo.secondaryFirmwareVersion
                }
                2 -> {
                    lockInfo.tertiaryFirmwareVersion
                }
                else -> {
                    lockInfo.primaryFirmwareVersion
                }
            }
        }
        logger.debug("chipMap info $requestChipMap")
        return requestChipMap
    }

    companion object {
        private val logger = LoggerFactory.getLogger(CheckFirmwareHelper::class.java)
    }
}

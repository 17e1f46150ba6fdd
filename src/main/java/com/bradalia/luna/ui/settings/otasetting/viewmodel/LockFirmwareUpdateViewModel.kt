/*
 * Drives the lock firmware update screen by publishing one OTAStep at a time through viewState. On
 * creation it loads the lock from the database. It then either takes the step from a
 * FirmwareUpgradeEvent passed in, or connects to the lock and asks the server which chips need new
 * firmware. upgradeInfo carries the server's answer into updateFirmwareVersion, and mLock and
 * lockConnection are shared by the check, the retry and the update. Background sync is off from
 * construction until onCleared.
 */
package com.bradalia.luna.ui.settings.otasetting.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.ble2.BackgroundSyncTask
import com.bradalia.luna.ble2.CheckFirmwareHelper
import com.bradalia.luna.ble2.ManagedLockConnection
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.firmwareupdate.FirmwareUpdateVersionResponse
import com.bradalia.luna.model.repository.LockRepository
import com.bradalia.luna.ui.settings.otasetting.model.FirmwareVersionStatus
import com.bradalia.luna.ui.settings.otasetting.model.OTAStep
import com.bradalia.luna.ui.settings.otasetting.repo.OTARepository
import com.bradalia.luna.utils.AuResult
import com.bradalia.luna.utils.busEvents.FirmwareUpgradeEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import org.slf4j.LoggerFactory

/**
 * lockId is read only once, in init, to load the lock; dispatcher runs every coroutine this class
 * launches.
 */
class LockFirmwareUpdateViewModel(
    val lockId: String,
    private val firmwareUpgradeEvent: FirmwareUpgradeEvent?,
    val lockRepository: LockRepository,
    val otaRepository: OTARepository,
    val dispatcher: CoroutineDispatcher,
) : ViewModel() {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(LockFirmwareUpdateViewModel::class.java)
    }

    /**
     * The screen starts in loading until the init coroutine settles on a step, so no result shows
     * before the lock is read.
     */
    private val mutableViewState = MutableStateFlow(OTASettingStepUiState(OTAStep.OTA_INIT_LOADING))
    val viewState: StateFlow<OTASettingStepUiState> = mutableViewState.asStateFlow()

    data class OTASettingStepUiState(val otaStep: OTAStep)

    /**
     * Opened by both the firmware check and the update, and closed only in onCleared.
     */
    private val lockConnection = ManagedLockConnection()

    /**
     * Set only once the lock is loaded; connectAndCheckFirmware reads it, so a retry without it
     * fails the check again.
     */
    private lateinit var mLock: Lock

    /**
     * What the server answered to the last check (or the event brought): the update that updateFirmwareVersion runs.
     */
    private var upgradeInfo: FirmwareUpdateVersionResponse? = when (firmwareUpgradeEvent) {
        is FirmwareUpgradeEvent.UnforcedUpgrade -> firmwareUpgradeEvent.upgradeInfo
        is FirmwareUpgradeEvent.ForcedUpgrade -> firmwareUpgradeEvent.upgradeInfo
        else -> null
    }

    init {
        // Turned off here and back on in onCleared, so background sync is paused for as long as
        // this screen may be connecting to the lock.
        BackgroundSyncTask.setEnabled(false)
        viewModelScope.launch(dispatcher) {
            val lock = lockRepository.lockFromDB(lockId)
            // With no lock there is nothing to connect to, so the check shows as failed and mLock
            // stays unset, which retryCheckFirmwareVersion tests for.
            if (lock == null) {
                LOGGER.error("lock is null")
                mutableViewState.update {
                    OTASettingStepUiState(OTAStep.OTA_GET_FIRMWARE_FAILED)
                }
                return@launch
            }
            mLock = lock
            // An event that already carries a result skips the connection. A CheckFirmwareError,
            // or no event, maps to loading, which below triggers a fresh check. For example,
            // UnforcedUpgrade shows OTA_NEW_UPDATE at once, with upgradeInfo taken from the event.
            val otaStep = when (firmwareUpgradeEvent) {
                is FirmwareUpgradeEvent.CheckFirmwareError -> {
                    OTAStep.OTA_INIT_LOADING
                }

                is FirmwareUpgradeEvent.NoNeedUpgrade -> {
                    OTAStep.OTA_NO_UPDATE
                }

                is FirmwareUpgradeEvent.UnforcedUpgrade -> {
                    OTAStep.OTA_NEW_UPDATE
                }

                is FirmwareUpgradeEvent.ForcedUpgrade -> {
                    OTAStep.OAT_UPDATING
                }
                else -> {
                    OTAStep.OTA_INIT_LOADING
                }
            }
            LOGGER.debug("ota step init value: $otaStep")
            if (otaStep == OTAStep.OTA_INIT_LOADING) {
                connectAndCheckFirmware()
            } else {
                mutableViewState.update {
                    OTASettingStepUiState(otaStep)
                }
            }
        }
    }

    private suspend fun connectAndCheckFirmware() {
        // open hands back a lock on success; storing it in mLock means the chip check and any
        // later update use that returned instance.
        when (val result = lockConnection.open(mLock)) {
            is AuResult.Success -> {
                mLock = result.value
                val lockInfo = mLock.lockInfo
                // An empty map ends the check here; otherwise its entries go to the server,
                // together with the lock id, in fetchFirmwareVersion.
                val upgradeChipMap =
                    CheckFirmwareHelper(mLock, lockInfo, otaRepository).getUpgradeChipMap()
                // No chips to upgrade
                if (upgradeChipMap.isEmpty()) {
                    mutableViewState.update {
                        OTASettingStepUiState(OTAStep.OTA_NO_UPDATE)
                    }
                    return
                }
                fetchFirmwareVersion(upgradeChipMap)
            }

            is AuResult.Failure -> {
                mutableViewState.update {
                    LOGGER.debug("connect lock error ${result.error}")
                    OTASettingStepUiState(OTAStep.OTA_GET_FIRMWARE_FAILED)
                }
            }
        }
    }

    private suspend fun fetchFirmwareVersion(chipMap: HashMap<String, String>) {
        val firmwareVersionRes = otaRepository.getFirmwareVersion(mLock.id, chipMap)
        if (firmwareVersionRes is AuResult.Success) {
            val firmwareVersionResponse = firmwareVersionRes.value
            // Stored before the status is mapped, so updateFirmwareVersion writes exactly what
            // this answer lists.
            upgradeInfo = firmwareVersionResponse
            // no-need gives OTA_NO_UPDATE, unforced gives OTA_NEW_UPDATE so the user can choose,
            // and forced goes straight to OAT_UPDATING.
            val otaStep = when (firmwareVersionResponse.firmwareVersionStatus) {
                FirmwareVersionStatus.FIRMWARE_NO_NEED_VERSION -> {
                    OTAStep.OTA_NO_UPDATE
                }

                FirmwareVersionStatus.FIRMWARE_FORCED_VERSION -> {
                    OTAStep.OAT_UPDATING
                }

                FirmwareVersionStatus.FIRMWARE_UNFORCED_VERSION -> {
                    OTAStep.OTA_NEW_UPDATE
                }
            }

            mutableViewState.update {
                LOGGER.debug("OTA Step $otaStep")
                OTASettingStepUiState(otaStep)
            }
        } else if (firmwareVersionRes is AuResult.Failure) {
            mutableViewState.update {
                LOGGER.error("check firmware error ${firmwareVersionRes.error}")
                OTASettingStepUiState(OTAStep.OTA_GET_FIRMWARE_FAILED)
            }
        }
    }

    /**
     * The connection is closed first, then background sync is re-enabled.
     */
    override fun onCleared() {
        lockConnection.close()
        BackgroundSyncTask.setEnabled(true)
        super.onCleared()
    }

    /**
     * Shows loading first, then repeats only the connect-and-check part of init. If init never
     * loaded the lock, the retry fails at once instead of reading an unset mLock.
     */
    fun retryCheckFirmwareVersion() {
        viewModelScope.launch(dispatcher) {
            mutableViewState.update {
                OTASettingStepUiState(OTAStep.OTA_INIT_LOADING)
            }
            if (!::mLock.isInitialized) {
                mutableViewState.update { OTASettingStepUiState(OTAStep.OTA_GET_FIRMWARE_FAILED) }
                return@launch
            }
            connectAndCheckFirmware()
        }
    }

    /**
     * Connects to the lock and writes each chip's new firmware from upgradeInfo; any failure ends at
     * OTA_UPDATED_FAILED, whose retry runs the whole update again.
     */
    fun updateFirmwareVersion() {
        viewModelScope.launch(dispatcher) {
            mutableViewState.update {
                OTASettingStepUiState(OTAStep.OAT_UPDATING)
            }
            // Both branches yield a step, so the state is written once, after the whole attempt
            // has either succeeded or failed.
            val otaStep = when (val result = lockConnection.open(mLock)) {
                is AuResult.Success -> try {
                    mLock = result.value
                    // Chips update one after another, each awaited before the next starts. The
                    // first failure throws, skips the remaining chips and lands in the catch. When
                    // upgradeInfo or its updateInfo is null, nothing is written and the step is
                    // still OTA_UPDATED_SUCCESS.
                    upgradeInfo?.updateInfo?.forEach { mLock.updateFirmware(it).await() }
                    OTAStep.OTA_UPDATED_SUCCESS
                } catch (e: Exception) {
                    LOGGER.error("firmware update failed", e)
                    OTAStep.OTA_UPDATED_FAILED
                }

                is AuResult.Failure -> {
                    LOGGER.error("connect lock error ${result.error}")
                    OTAStep.OTA_UPDATED_FAILED
                }
            }
            mutableViewState.update {
                OTASettingStepUiState(otaStep)
            }
        }
    }
}

/*
 * Runs doorbell onboarding as a chain of Rx Maybe steps. Each step opens a screen through
 * RxActivityResult and picks the next step from the result code that screen returns. One path goes
 * from setupStepInstructions through startMarsSetup, an install step and the install instructions.
 * For onboarding type 223 it then adds a sync-to-lock step and chime setup, and it ends with
 * setupStepSetupComplete and navigateAfterSetup. Most steps pass the next one the activity that
 * received the result. The shared SetupStep is raised with incrementStep or reset with
 * setStepToOne as steps open, and lowered with decremntStep when the user backs out, so those
 * calls must stay paired.
 */
package com.bradalia.luna.ui.setup.lock

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.util.Pair

import com.bradalia.luna.R
import com.bradalia.luna.commons.model.AugDeviceType
import com.bradalia.luna.model.Doorbell
import com.bradalia.luna.model.intermediary.AppFeaturesModel
import com.bradalia.luna.model.repository.DoorbellRepository
import com.bradalia.luna.ui.main.house.HouseActivity
import com.bradalia.luna.ui.main.keychain.KeychainActivity
import com.bradalia.luna.ui.setup.DeviceInstallationWebviewActivity
import com.bradalia.luna.ui.setup.InstallationInstructionActivity
import com.bradalia.luna.ui.setup.SetupStep
import com.bradalia.luna.ui.setup.SetupStepActivity
import com.bradalia.luna.ui.setup.doorbell.MarsSetupActivity
import com.bradalia.luna.ui.setup.doorbell.SyncLockAndDoorbellActivity
import com.bradalia.luna.ui.widgets.ChooseFlagshipDeviceView
import com.bradalia.luna.utils.AugustUtils

import io.reactivex.Maybe
import io.reactivex.internal.functions.Functions

import org.slf4j.LoggerFactory

import rx_activity_result2.RxActivityResult

/**
 * activity is the screen used for the checklist, completion and navigation steps. onboardingType
 * selects branches such as 221 and 223, and serialNumber is passed on only to chime setup.
 */
class SetupDoorbellFlows(
    private val activity: Activity,
    private val setupStep: SetupStep,
    private val onboardingType: Int,
    private val doorbellRepository: DoorbellRepository,
    private val serialNumber: String?
) {
    companion object {
        private val logger = LoggerFactory.getLogger(SetupDoorbellFlows::class.java)
    }

    /**
     * The activity parameter shadows the property. Result 111 opens the installation webview, 112
     * finishes setup, and any other code emits the returning activity, which ends the chain there.
     */
    fun startInstallInstructions(activity: Activity, doorbellId: String) = RxActivityResult.on(activity)
        .startIntent(
            InstallationInstructionActivity.createIntent(
                activity,
                InstallationInstructionActivity.Companion.InstallDevice.INSTALL_DOORBELL,
                onboardingType
            )
        )
        .firstElement()
        .flatMap {
            when (it.resultCode()) {
                111 ->
                    startInstallWebview(it.targetUI() as Activity, doorbellId)
                112 ->
                    finishDoorbellSetup(it.targetUI() as Activity, doorbellId)
                else -> Maybe.just(it.targetUI() as Activity)
            }
        }

    /**
     * OK and cancelled results both go on to chime setup. Any other code lowers the step count and
     * reopens the sync-to-lock step, which raises it again, so the count stays level.
     */
    private fun startSyncLockAndDoorbell(activity: Activity, doorbellId: String): Maybe<Activity> {
        return RxActivityResult.on(activity)
            .startIntent(SyncLockAndDoorbellActivity.createIntent(activity, doorbellId))
            .firstElement()
            .flatMap { result ->
                when {
                    result.resultCode() == Activity.RESULT_OK -> {
                        startChimeSetupFlow(result.targetUI() as Activity, doorbellId, onboardingType)
                    }
                    result.resultCode() == Activity.RESULT_CANCELED -> {
                        startChimeSetupFlow(result.targetUI() as Activity, doorbellId, onboardingType)
                    }
                    else -> {
                        setupStep.decremntStep()
                        startSyncToLockStep(result.targetUI() as Activity, doorbellId)
                    }
                }
            }
    }

    /**
     * Only onboarding type 223 gets the sync-to-lock step before completion; every other type goes
     * straight to the completion screen.
     */
    private fun finishDoorbellSetup(activity: Activity, doorbellId: String): Maybe<Activity> {
        return when {
            onboardingType == 223 -> {
                startSyncToLockStep(activity, doorbellId)
            }
            else -> {
                setupStepSetupComplete(doorbellId)
            }
        }
    }

    /**
     * Whatever result the webview returns, setup continues to finishDoorbellSetup.
     */
    private fun startInstallWebview(activity: Activity, doorbellId: String): Maybe<Activity> {
        return RxActivityResult.on(activity)
            .startIntent(
                DeviceInstallationWebviewActivity.createIntent(
                    activity,
                    onboardingType
                )
            )
            .firstElement()
            .flatMap {
                when (it.resultCode()) {
                    Activity.RESULT_OK -> finishDoorbellSetup(it.targetUI() as Activity, doorbellId)
                    else -> finishDoorbellSetup(it.targetUI() as Activity, doorbellId)
                }
            }
    }

    /**
     * The onboardingType parameter shadows the property; every caller passes the property. For 223
     * it builds SetupDeviceFlows with 228, the code the view model maps to the chime flow. It then
     * runs chime setup directly when shouldSkipQRCodeScanner is true, or starts with the QR
     * scanner, and both paths end on the completion screen. Other types skip chime setup.
     */
    private fun startChimeSetupFlow(activity: Activity, doorbellId: String, onboardingType: Int): Maybe<Activity> {
        return when (onboardingType) {
            223 -> {
                val flows = SetupDeviceFlows(228, null, doorbellId)
                if (AugustUtils.shouldSkipQRCodeScanner()) {
                    flows.chimeSetupFlow(activity, false, doorbellId, serialNumber).flatMap {
                        onChimeSetupComplete(doorbellId, it)
                    }
                } else {
                    flows.startQRCodeScanner(activity, serialNumber).flatMap {
                        onQRScanComplete(doorbellId, it)
                    }
                }
            }
            else -> {
                setupStepSetupComplete(doorbellId)
            }
        }
    }

    /**
     * The chime and scanner results are ignored; showing completion needs only the doorbell id.
     */
    private fun onChimeSetupComplete(doorbellId: String, pair: Pair<*, *>) = setupStepSetupComplete(doorbellId)
    private fun onQRScanComplete(doorbellId: String, activity: Activity) = setupStepSetupComplete(doorbellId)

    /**
     * Resets the step count to one, because Mars setup also comes back here after failing or being
     * cancelled. It is launched from the constructor activity. Result 2 continues to Mars setup,
     * and any other result completes empty, which ends the chain.
     */
    fun setupStepInstructions(): Maybe<Activity> {
        setupStep.setStepToOne()
        return RxActivityResult.on(activity)
                .startIntent(SetupStepActivity.newInstance(
                        activity,
                        R.string.device_setup_checklist_dbc_setup,
                        R.string.device_setup_checklist_content_dbc,
                        false
                ))
                .firstElement()
                .flatMap {
                    when {
                        it.resultCode() == 2 -> startMarsSetup(it.targetUI() as Activity)
                        else -> Maybe.empty()
                    }
                }
    }

    /**
     * Launched from the constructor activity, not from the latest result screen. Result 2 leaves
     * setup through navigateAfterSetup; any other result undoes this method's increment and ends
     * the chain.
     */
    fun setupStepSetupComplete(doorbellId: String): Maybe<Activity> {
        setupStep.incrementStep()
        return RxActivityResult.on(activity).startIntent(
                SetupStepActivity.newInstance(
                        activity,
                        R.string.device_setup_checklist_setup_complete_doorbell,
                        false,
                        R.string.device_setup_checklist_setup_complete_doorbell_button,
                        true
                ))
                .firstElement()
                .flatMap {
                    when {
                        it.resultCode() == 2 -> {
                            navigateAfterSetup(doorbellId)
                        }
                        else -> {
                            setupStep.decremntStep()
                            Maybe.empty()
                        }
                    }
                }
    }

    /**
     * On RESULT_OK the new doorbell id is read from the result extra. With an id, type 223 goes to
     * sync-to-lock only when getLocksForDevice for DOORBELL with an always-true filter returns
     * some lock and shouldPromptSyncToLock is true. Type 221 skips installation and completes, and
     * other types go to the install step. Example: type 223 with no matching lock goes to the
     * install step. Result 2002 reopens Mars setup, and any other result falls back to the
     * checklist.
     */
    fun startMarsSetup(activity: Activity): Maybe<Activity> {
        return RxActivityResult.on(activity)
                .startIntent(MarsSetupActivity.createIntent(activity, onboardingType))
                .firstElement()
                .flatMap {
                    when {
                        it.resultCode() == Activity.RESULT_OK -> {
                            val doorbellId: String? = it.data().getStringExtra("com.bradalia.luna.extras.doorbell")
                            val noLockInHouse = ChooseFlagshipDeviceView.getLocksForDevice(AugDeviceType.DOORBELL, Functions.alwaysTrue()).isEmpty()

                            when {
                                doorbellId != null -> {
                                    when {
                                        !noLockInHouse && onboardingType == 223 && AppFeaturesModel.shouldPromptSyncToLock() -> {
                                            startSyncToLockStep(it.targetUI() as Activity, doorbellId)
                                        }
                                        onboardingType == 221 -> setupStepSetupComplete(doorbellId)
                                        else -> startDoorbellInstallStep(it.targetUI() as Activity, doorbellId)
                                    }
                                }
                                else -> {
                                    //Should never happen
                                    logger.error("Should not come here if DoorbellId is not present.")
                                    setupStepInstructions()
                                }
                            }
                        }
                        it.resultCode() == 2002 -> startMarsSetup(it.targetUI() as Activity)
                        else -> setupStepInstructions()
                    }
                }
    }

    /**
     * Looks the doorbell up in the local database. If it is found, the back stack is built with
     * the keychain under that doorbell's house screen; if not, only the keychain opens. Returns an
     * empty Maybe so the Rx chain completes without emitting an activity.
     */
    private fun navigateAfterSetup(doorbellId: String): Maybe<Activity> {
        val doorbell = doorbellRepository.doorbellFromDB(doorbellId)
        doorbell?.let {
            TaskStackBuilder.create(activity)
                .addNextIntent(createKeychainIntent(activity))
                .addNextIntent(createHouseIntent(activity, doorbell).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                .startActivities()

        } ?: ContextCompat.startActivity(activity, createKeychainIntent(activity), Bundle())

        return Maybe.empty()
    }

    private fun createHouseIntent(context: Context, doorbell: Doorbell): Intent {
        return HouseActivity.createIntent(context, doorbell.houseID, doorbell)
    }

    /**
     * Used with FLAG_ACTIVITY_NEW_TASK, FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so the
     * setup screens are not kept on the back stack.
     */
    private fun createKeychainIntent(context: Context): Intent {
        return Intent(context, KeychainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    /**
     * Raises the step count when it opens. Result 2 shows the install instructions. Any other
     * result undoes the increment and returns to the checklist, which resets the count to one
     * anyway.
     */
    private fun startDoorbellInstallStep(activity: Activity, doorbellId: String): Maybe<Activity> {
        setupStep.incrementStep()
        return RxActivityResult.on(activity).startIntent(
                SetupStepActivity.newInstance(
                        activity,
                        R.string.device_setup_checklist_dbc_install,
                        R.string.onboarding_checklist_item_content_dbc,
                        false
                ))
                .firstElement()
                .flatMap {
                    when (it.resultCode()) {
                        2 -> startInstallInstructions(it.targetUI() as Activity, doorbellId)
                        else -> {
                            setupStep.decremntStep()
                            setupStepInstructions()
                        }
                    }
                }
    }

    /**
     * Raises the step count when it opens. Result 2 opens the lock-and-doorbell sync screen, and 3
     * skips that screen and goes straight to chime setup. Any other result undoes the increment
     * and reopens the install step, which raises the count again.
     */
    private fun startSyncToLockStep(activity: Activity, doorbellId: String): Maybe<Activity> {
        setupStep.incrementStep()

        return RxActivityResult.on(activity).startIntent(
                SetupStepActivity.newInstance(
                        activity,
                        R.string.sync_to_lock,
                        R.string.sync_to_lock_content,
                        true
                ))
                .firstElement()
                .flatMap {
                    when(it.resultCode()) {
                        2 -> startSyncLockAndDoorbell(it.targetUI() as Activity, doorbellId)
                        3 -> startChimeSetupFlow(it.targetUI() as Activity, doorbellId, onboardingType)
                        else -> {
                            setupStep.decremntStep()
                            startDoorbellInstallStep(it.targetUI() as Activity, doorbellId)
                        }
                    }
                }
    }
}

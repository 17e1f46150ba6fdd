/*
 * Runs a lock setup wizard as a chain of screens. Each step starts an activity through
 * RxActivityResult, takes the first result with firstElement, and chooses the next step from the
 * result code, so a whole flow is one Maybe<Activity> built by nested flatMaps. Steps call each
 * other in loops: calibration can lead back to doorsense install, and a failed wifi test leads
 * back to the wifi step. Each next screen is started from the result's targetUI, the activity
 * alive when the result arrived. The shared SetupStep counter rises when the ASL checklist or wifi
 * step opens and falls on most back paths. hostHardwareId, barcodeResult and lock are filled by
 * earlier steps and read by later ones.
 */
package com.bradalia.luna.ui.setup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.bradalia.luna.R
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.capability.LockCapabilities
import com.bradalia.luna.model.repository.LockRepository
import com.bradalia.luna.ui.main.house.HouseActivity
import com.bradalia.luna.ui.main.keychain.KeychainActivity
import com.bradalia.luna.ui.settings.bridge.SetupFlowWifiTestActivity
import com.bradalia.luna.ui.settings.calibration.LockCalibrationActivity
import com.bradalia.luna.ui.setup.barcode.ScanBarcodeActivity
import com.bradalia.luna.ui.setup.bridge.VenusSetupActivity
import com.bradalia.luna.ui.setup.issNewDeviceSetup.ISSNewDeviceSetupActivity
import com.bradalia.luna.ui.setup.lock.IncompatiblePhoneForSetupActivity
import com.bradalia.luna.ui.setup.lock.LockUpdateActivity
import com.bradalia.luna.ui.setup.lock.SetupDeviceFlows
import com.bradalia.luna.ui.setup.lock.SmartLockSetupActivity
import com.bradalia.luna.ui.setup.lock.UnityDeviceInstallationActivity
import com.bradalia.luna.ui.setup.lock.terra.TerraQuestionnaireActivity
import com.bradalia.luna.ui.setup.lock.titan.TitanWiFiSetupActivity
import com.bradalia.luna.ui.setup.lock.unity.UnityModuleRegistrationActivity
import com.bradalia.luna.utils.AugustUtils
import io.reactivex.Maybe
import rx_activity_result2.Result
import rx_activity_result2.RxActivityResult

/**
 * Holds one setup session. The constructor values never change after creation, and
 * lockCapabilities picks the branches: standalone or not, questionnaire ID present or not, wifi,
 * magnet calibration and GNP support.
 */
class SetupLockFlows(private val setupStep: SetupStep,
                     private var lockCapabilities: LockCapabilities,
                     private val lockRepository: LockRepository,
                     private val universalDeviceId: String?,
                     private val onboardingType: Int,
                     private val serialNumber: String?) {

    /**
     * Set only by questionnaireActivity on RESULT_OK when the extras carry "hostHardwareID". It
     * stays null otherwise and is then passed as null to smart-lock setup, the doorsense webview
     * and calibration.
     */
    private var hostHardwareId: String? = null
    /**
     * Set only by startQRCodeScanner when the scan returns a string. startSmartLockSetup reads it
     * only when a questionnaire ID exists and serialNumber is null.
     */
    private var barcodeResult: String? = null
    /**
     * Assigned in startSmartLockSetup after a successful setup, and only when the repository finds
     * the lock. A failed lookup leaves any earlier value in place.
     */
    var lock: Lock? = null

    /**
     * Only startDoorsenseInstall uses this, for standalone locks after result 111, with
     * isDoorsenseInstructions set to true. The numeric argument is passed through unchanged.
     */
    private fun build_doorsense_intent(activity: Activity,
                                       isDoorsenseInstructions: Boolean): Intent {
        return DeviceInstallationWebviewActivity.createIntent(activity,
                universalDeviceId,
                serialNumber,
                hostHardwareId,
                lockCapabilities.isStandalone,
                230,
                isDoorsenseInstructions)
    }

    /**
     * startDoorsenseInstall reads the result codes from this screen: 111 opens a follow-up install
     * screen and 112 goes straight to calibration.
     */
    private fun buildInstallDoorsenseIntent(activity: Activity): Intent {
        return InstallationInstructionActivity.createIntent(activity,
                InstallationInstructionActivity.Companion.InstallDevice.INSTALL_DOORSENSE,
                universalDeviceId,
                serialNumber,
                onboardingType,
                lockCapabilities.isStandalone)
    }

    /**
     * This is the non-standalone branch of startDoorsenseInstall after result 111.
     */
    private fun build_unity_install_intent(activity: Activity): Intent {
        return UnityDeviceInstallationActivity.createIntent(activity)
    }

    /**
     * The title formats the "setup complete" string with the smart lock name. Every result code
     * leads to navigateToHouse, so a flow that reaches this step always completes empty instead of
     * emitting an activity.
     */
    @SuppressLint("StringFormatInvalid")
    fun showSetupCompleteStep(activity: Activity, lockId: String): Maybe<Activity> {
        val setupCompleteIntent = SetupStepActivity.newInstance(activity,
                activity.getString(
                R.string.device_setup_checklist_setup_complete_device,
                activity.getString(R.string.august_smart_lock)),
                false,
                activity.getString(R.string.device_setup_try_it_out),
                true)
        return RxActivityResult.on(activity)
                .startIntent(setupCompleteIntent)
                .firstElement()
                .flatMap { result ->
                    navigateToHouse(result.targetUI() as Context, lockId)
                }
    }

    /**
     * RESULT_OK moves on to the wifi test. Code 3003 relaunches this same screen without touching
     * the step counter. Any other code decrements the counter and reopens the wifi step.
     */
    fun startTitanWifiSetup(activity: Activity, lockId: String): Maybe<Activity> {
        val titanWifiSetup = TitanWiFiSetupActivity.createIntent(activity,
                lockId,
                true,
                universalDeviceId,
                "CONNECT_COMMAND",
                null)

        return RxActivityResult.on(activity)
                .startIntent(titanWifiSetup)
                .firstElement()
                .flatMap { wifiConnectResult ->
                    when (wifiConnectResult.resultCode()) {
                        Activity.RESULT_OK -> startWifiTest(
                                wifiConnectResult.targetUI() as Activity,
                                lockId
                        )
                        // Recursion continues for as long as the screen keeps answering 3003.
                        3003 -> {
                            startTitanWifiSetup(
                                    wifiConnectResult.targetUI() as Activity,
                                    lockId
                            )
                        }
                        else -> {
                            // The decrement offsets the increment that showWifiConnectStep makes
                            // on entry, so the counter returns to its value from the first visit.
                            // For example, 4 goes to 3 here, then back to 4.
                            setupStep.decremntStep()
                            showWifiConnectStep(wifiConnectResult.targetUI() as Activity, lockId)
                        }
                    }
                }
    }

    /**
     * Raises the step counter when the checklist opens. Result code 2 continues to smart-lock
     * setup and keeps the raised value. Any other result lowers it again and returns to the
     * install instructions, which do not change the counter, so a back-and-forth visit nets zero.
     */
    fun showAslChecklist(activity: Activity): Maybe<Activity> {
        setupStep.incrementStep()
        val intent = SetupStepActivity.newInstance(activity,
                R.string.device_setup_checklist_asl,
                R.string.device_setup_checklist_content_asl,
                false)

        return RxActivityResult.on(activity)
                .startIntent(intent)
                .firstElement()
                .flatMap { aslChecklistResult ->
                    if (aslChecklistResult.resultCode() == 2) {
                        startSmartLockSetup(aslChecklistResult.targetUI() as Activity)
                    } else {
                        setupStep.decremntStep()
                        setupStepInstructions(aslChecklistResult.targetUI() as Activity)
                    }
                }
    }

    /**
     * Raises the counter when the screen opens. Result code 2 chooses the wifi path. Every other
     * code skips wifi and finishes with the setup-complete step, with the counter still raised.
     */
    fun showWifiConnectStep(activity: Activity, lockId: String): Maybe<Activity> {
        setupStep.incrementStep()
        val intent = SetupStepActivity.newInstance(activity,
                R.string.lock_settings_connect_wifi,
                R.string.device_setup_checklist_content_wifi_setup,
                true)

        return RxActivityResult.on(activity)
                .startIntent(intent)
                .firstElement()
                .flatMap { showWifiConnectStepResult ->
                    if (showWifiConnectStepResult.resultCode() == 2) { // Connect to wifi
                        // Locks reporting hasWiFi go through Titan wifi setup. The others go
                        // through the Venus bridge or QR path, and both paths end at the
                        // setup-complete step.
                        if (lockCapabilities.hasWiFi()) {
                            startTitanWifiSetup(showWifiConnectStepResult.targetUI() as Activity, lockId)
                        } else {
                            startVenusOrQrSetup(
                                    showWifiConnectStepResult.targetUI() as Activity,
                                    lockId)
                        }
                    } else {
                        showSetupCompleteStep(
                                showWifiConnectStepResult.targetUI() as Activity,
                                lockId)
                    }
                }
    }

    /**
     * Result 111 opens a second install screen, then calibration runs whatever that screen
     * returns. Result 112 goes straight to calibration. Any other code ends the flow by emitting
     * the current activity.
     */
    fun startDoorsenseInstall(activity: Activity, lockId: String): Maybe<Activity> {
        return RxActivityResult.on(activity)
                .startIntent(buildInstallDoorsenseIntent(activity))
                .firstElement()
                .flatMap { doorsenseInstallResult ->
                    when (doorsenseInstallResult.resultCode()) {
                        111 -> {
                            // A standalone lock gets the doorsense webview, and a non-standalone
                            // lock gets the unity installation screen.
                            val innerIntent =  if (!lockCapabilities.isStandalone) {
                                build_unity_install_intent(activity)
                            } else {
                                build_doorsense_intent(doorsenseInstallResult.targetUI() as Activity, true)
                            }
                            RxActivityResult.on(doorsenseInstallResult.targetUI() as Activity)
                                    .startIntent(innerIntent)
                                    .firstElement()
                                    .flatMap { afterDoorsenseInstall ->
                                        startLockCalibration(afterDoorsenseInstall.targetUI() as Activity, lockId)
                                    }
                        }
                        112 ->
                            startLockCalibration(doorsenseInstallResult.targetUI() as Activity, lockId)
                        else ->
                            Maybe.just(doorsenseInstallResult.targetUI() as Activity)
                    }
                }
    }

    /**
     * A passing wifi test finishes setup. Any other result decrements the counter before reopening
     * the wifi step, which increments it again.
     */
    fun startWifiTest(activity: Activity, lockId: String): Maybe<Activity> {

        return RxActivityResult.on(activity)
                .startIntent(SetupFlowWifiTestActivity.createIntent(activity, lockId))
                .firstElement()
                .flatMap { wifiTestResult ->
                    when (wifiTestResult.resultCode()) {
                        Activity.RESULT_OK -> {
                            showSetupCompleteStep(wifiTestResult.targetUI() as Activity, lockId)
                        }
                        else -> {
                            setupStep.decremntStep()
                            showWifiConnectStep(wifiTestResult.targetUI() as Activity, lockId)
                        }
                    }
                }
    }


    /**
     * With a questionnaire ID, the intent carries hostHardwareId and the device identifier, taken
     * from serialNumber or, when that is null, from the scanned barcode. Without one, the intent
     * carries serialNumber, onboardingType and the advanced-mode flag instead.
     */
    fun startSmartLockSetup(activity: Activity): Maybe<Activity> {
        // Launch smart-lock setup activity
        val intent = if (!lockCapabilities.questionnaireID.isNullOrEmpty()) {
            serialNumber?.let {
                SmartLockSetupActivity.createIntent(activity,
                        universalDeviceId,
                        hostHardwareId,
                        lockCapabilities.isStandalone,
                        it
                )
            } ?: run {
                SmartLockSetupActivity.createIntent(activity,
                        universalDeviceId,
                        hostHardwareId,
                        lockCapabilities.isStandalone,
                        barcodeResult
                )
            }
        } else {
            SmartLockSetupActivity.createIntent(activity,
                    universalDeviceId,
                    serialNumber,
                    onboardingType,
                    lockCapabilities.isStandalone,
                    lockCapabilities.isHasAdvancedMode)
        }

        return RxActivityResult.on(activity)
                .startIntent(intent)
                .firstElement()
                .flatMap { result ->
                    when (result.resultCode()) {
                        Activity.RESULT_OK -> {
                            // The result must carry extras, because the !! throws otherwise. A
                            // missing key yields an empty lock id, which is still passed to the
                            // lookup and to the lock update.
                            val lockId = result.data().extras!!
                                    .getString("com.bradalia.lock_extras_key") ?: ""
                            lockRepository.lockFromDB(lockId)?.let { lock = it }
                            startLockUpdate(
                                    result.targetUI() as Activity,
                                    lockId)
                        }
                        // Code 2002 relaunches this same setup screen with the same intent inputs.
                        2002 -> {
                            startSmartLockSetup(result.targetUI() as Activity)
                        }
                        // Code 2001 goes to the incompatible-phone screen, whose code 4001 comes
                        // back here.
                        2001 -> {
                            startIncompatiblePhoneCheck(result.targetUI() as Activity)
                        }
                        else -> { // "Go Back"
                            // Any other code, including a cancel, lowers the counter before the
                            // checklist raises it again.
                            setupStep.decremntStep()
                            showAslChecklist(result.targetUI() as Activity)
                        }
                    }
                }
    }

    /**
     * Both branches end at the setup-complete step. The flow object is created with the lock id
     * and no third argument before the branch is chosen.
     */
    fun startVenusOrQrSetup(activity: Activity, lockId: String): Maybe<Activity> {
        val startVenusOrQrSetupFlow = SetupDeviceFlows(229,
                lockId,
                null)

        // When AugustUtils.shouldSkipQRCodeScanner returns true, the Venus setup screen opens
        // directly and its result code is ignored. Otherwise the QR scanner flow from
        // SetupDeviceFlows runs, and setup completes for whatever activity it emits.
        return if (AugustUtils.shouldSkipQRCodeScanner()) {
            RxActivityResult.on(activity).startIntent(VenusSetupActivity.createIntent(activity, lockId))
                    .firstElement().flatMap { qrSetup ->
                        showSetupCompleteStep(qrSetup.targetUI() as Activity, lockId)
                    }
        } else {
            startVenusOrQrSetupFlow.startQRCodeScanner(activity, serialNumber)
                    .flatMap { showSetupCompleteStep(it, lockId) }
        }
    }

    /**
     * startLockUpdate flatMaps this Maybe. Whatever activity this method finally emits therefore
     * continues into the calibration, wifi or completion choice there, including an activity
     * reached through the checklist loop in the last branch.
     */
    fun startUnityModuleRegistration(activity: Activity, lockId: String): Maybe<Activity> {
        val unityModuleRegistrationIntent = UnityModuleRegistrationActivity.createIntent(
                activity,
                lockId,
                onboardingType,
                universalDeviceId,
                true)

        return RxActivityResult.on(activity)
                .startIntent(unityModuleRegistrationIntent)
                .firstElement()
                .flatMap {
                    // Both OK and CANCELED count as done here, so a cancelled registration still
                    // lets startLockUpdate continue to its next step.
                    if (it.resultCode() == Activity.RESULT_OK || it.resultCode() == Activity.RESULT_CANCELED) {
                        Maybe.just(it.targetUI() as Activity)
                    }
                    else if (it.resultCode() == UnityModuleRegistrationActivity.RESULT_NOT_MENU_SEVEN) {
                        // navigateToHouse returns Maybe.empty, so the caller's following steps are
                        // skipped. The empty lock id means the home screen used depends on what
                        // the repository returns for that id.
                        navigateToHouse(it.targetUI() as Context, "")
                    } else {
                        setupStep.decremntStep()
                        showAslChecklist(it.targetUI() as Activity)
                    }
                }
    }

    /**
     * Runs only after a QR scan when a questionnaire ID exists. On RESULT_OK it stores the
     * returned host hardware id for the later intents and continues to the install instructions.
     * Any other result ends the flow with the current activity.
     */
    fun questionnaireActivity(activity: ISSNewDeviceSetupActivity): Maybe<Activity> {
        val questionnaireIntent = TerraQuestionnaireActivity.createIntent(activity,
                lockCapabilities.questionnaireID)

        return RxActivityResult.on(activity)
                .startIntent(questionnaireIntent)
                .firstElement()
                .flatMap { questionnaireResult ->
                    when (questionnaireResult.resultCode()) {
                        Activity.RESULT_OK -> {
                            questionnaireResult.data().extras
                                    ?.getString("hostHardwareID")?.let {
                                        hostHardwareId = it

                                        //Navigate to setup page and continue
                                        setupStepInstructions(questionnaireResult.targetUI() as Activity)
                                    }
                        }
                        else -> {
                            Maybe.just(questionnaireResult.targetUI() as Activity)
                        }
                    }
                }
    }

    /**
     * CLEAR_TASK combined with NEW_TASK drops the existing task, so the keychain screen becomes
     * its root and back leaves the app instead of returning into setup. NEW_TASK also allows
     * starting from a non-activity context.
     */
    private fun buildKeychainIntent(context: Context): Intent {
        return Intent(context, KeychainActivity::class.java)
                .addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
    }

    /**
     * Leaves the step counter unchanged. Result code 2 moves to the ASL checklist, and any other
     * code ends the flow with the current activity.
     */
    fun setupStepInstructions(activity: Activity): Maybe<Activity> {
        val intent = SetupStepActivity.newInstance(activity,
                R.string.device_setup_checklist_asl_install,
                R.string.onboarding_checklist_item_content_asl_install, false)

        return RxActivityResult.on(activity)
                .startIntent(intent)
                .firstElement()
                .flatMap { setupInstructionResult ->
                    //Navigate to ASL checklist
                    if (setupInstructionResult.resultCode() == 2) {
                        showAslChecklist(setupInstructionResult.targetUI() as Activity)
                    } else {
                        Maybe.just(setupInstructionResult.targetUI() as Activity)
                    }
                }
    }

    /**
     * Entry step for scanned setup. A successful scan requires non-null data and extras. A null
     * result string leaves any earlier barcodeResult as it was, and the questionnaire and
     * instruction steps run either way.
     */
    fun startQRCodeScanner(activity: ISSNewDeviceSetupActivity): Maybe<Activity> {

        return RxActivityResult.on(activity).startIntent(ScanBarcodeActivity.createIntent(activity, true))
                .firstElement().flatMap { qrResult ->
                    if (qrResult.resultCode() == Activity.RESULT_OK) {
                        val qrAndPlusCode = qrResult.data()!!.extras!!.getString("com.bradalia.luna.ui.setup.barcode::result")
                        qrAndPlusCode?.let {
                            barcodeResult = it
                        }
                        // A null or empty questionnaire ID skips the questionnaire, as in
                        // startSmartLockSetup and startLockCalibration.
                        if (!lockCapabilities.questionnaireID.isNullOrEmpty()) {
                            questionnaireActivity(qrResult.targetUI() as ISSNewDeviceSetupActivity)
                        } else {
                            setupStepInstructions(qrResult.targetUI() as Activity)
                        }
                    } else {
                        Maybe.just(qrResult.targetUI() as Activity)
                    }
                }
    }

    /**
     * Code 4001 retries smart-lock setup. Any other code lowers the counter and returns to the ASL
     * checklist, which raises it again.
     */
    fun startIncompatiblePhoneCheck(activity: Activity): Maybe<Activity> {
        return RxActivityResult.on(activity).startIntent(IncompatiblePhoneForSetupActivity
                .createIntent(activity, true))
                .firstElement().flatMap { phoneCheck ->
                    if (phoneCheck.resultCode() == 4001) {
                        startSmartLockSetup(phoneCheck.targetUI() as Activity)
                    } else {
                        setupStep.decremntStep()
                        showAslChecklist(phoneCheck.targetUI() as Activity)
                    }
                }
    }

    /**
     * With a questionnaire ID, calibration receives hostHardwareId and no serial number. Without
     * one, it receives serialNumber and no host hardware id. At most one of the two is ever
     * passed.
     */
    private fun startLockCalibration(activity: Activity, lockId: String): Maybe<Activity> {
        val intent : Intent = if (!lockCapabilities.questionnaireID.isNullOrEmpty()) {
            LockCalibrationActivity.createIntent(activity,
                    lockId,
                    universalDeviceId,
                    hostHardwareId,
                    null)
        } else {
            LockCalibrationActivity.createIntent(activity,
                    lockId,
                    universalDeviceId,
                    null,
                    serialNumber)

        }

        // OK and every unlisted code both lead to the wifi step. Code 3001 repeats calibration.
        // Code 3002 runs the doorsense install again, and that flow returns here on 111 or 112, so
        // the loop lasts until some other code arrives.
        return RxActivityResult.on(activity).startIntent(intent).firstElement().flatMap { calibrationResult ->
            when{
                calibrationResult.resultCode() == Activity.RESULT_OK -> showWifiConnectStep(calibrationResult.targetUI() as Activity, lockId)
                calibrationResult.resultCode() == 3001 -> {
                    startLockCalibration(calibrationResult.targetUI() as Activity, lockId)
                    // Confirm that doorsense was reinstalled
                }
                calibrationResult.resultCode() == 3002 -> {
                    //Take to activity to install doorsense again
                    startDoorsenseInstall(calibrationResult.targetUI() as Activity, lockId)
                }
                else -> showWifiConnectStep((calibrationResult).targetUI() as Activity, lockId)
            }
        }
    }

    /**
     * When the lock is found, the keychain and house intents are started together as a back stack.
     * The house screen sits on top with CLEAR_TOP and the keychain task root under it, so back
     * from the house returns to the keychain. Otherwise only the keychain starts.
     */
    fun navigateToHouse(context: Context, lockId: String): Maybe<Activity> {
        // Go home
        lockRepository.lockFromDB(lockId)?.let { lock ->
            TaskStackBuilder.create(context)
                    .addNextIntent(buildKeychainIntent(context))
                    .addNextIntent(HouseActivity.createIntent(context, lock.houseID, lock.id)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .startActivities()

        } ?: ContextCompat.startActivity(context, buildKeychainIntent(context), Bundle())

        // The method always returns empty, so every chain that reaches it completes without
        // emitting and skips any later flatMap.
        return Maybe.empty()
    }


    /**
     * After a successful update, unity module registration runs unless the lock is standalone
     * without GNP. Then one of three steps follows: calibration for magnet door calibration, the
     * wifi step for wifi locks, or completion otherwise. Calibration starts from the activity the
     * previous step emitted, and the other two start from the update screen's target.
     */
    fun startLockUpdate(activity: Activity, lockId: String): Maybe<Activity> {
        return RxActivityResult.on(activity)
                .startIntent(LockUpdateActivity.createIntent(activity, lockId))
                .firstElement()
                .flatMap { postUpdateResult ->
                    when (postUpdateResult.resultCode()) {
                        Activity.RESULT_OK -> {
                            when {
                                // For example, standalone=true with GNP=false skips registration,
                                // while standalone=true with GNP=true, or standalone=false with
                                // either value, registers the module first.
                                lockCapabilities.isStandalone && !lockCapabilities.isSupportsGNP -> {
                                    Maybe.just(postUpdateResult.targetUI() as Activity)
                                }
                                else -> {
                                    startUnityModuleRegistration(postUpdateResult.targetUI() as Activity, lockId)
                                }
                            }.flatMap {
                                when {
                                lockCapabilities.isDoorCalibrationWithMagnet ->
                                    startLockCalibration(it, lockId)
                                lockCapabilities.hasWiFi() ->
                                    showWifiConnectStep(postUpdateResult.targetUI() as Activity, lockId)
                                else ->
                                    showSetupCompleteStep(postUpdateResult.targetUI() as Activity, lockId)
                                }
                            }
                        }
                        // Code 5002 returns home with this lock's id, so the house screen opens if
                        // the repository knows the lock.
                        5002 -> {
                            //Navigate to house back button
                            Log.e("OTA_ERROR", "Taking user back to House Activity " +
                                    "Taking to calibration crashes the app")
                            navigateToHouse(postUpdateResult.targetUI() as Context, lockId)
                        }
                        5001 -> {
                            // "Go incompatible phone activity"
                            startIncompatiblePhoneCheck(postUpdateResult.targetUI() as Activity)
                        }
                        // Code 5003 also goes home, but with an empty lock id.
                        5003 -> {
                            navigateToHouse(postUpdateResult .targetUI() as Context, "")
                        }
                        else -> { // "Go Back"
                            // Any other code lowers the counter before returning to the ASL
                            // checklist, which raises it again on entry.
                            setupStep.decremntStep()
                            showAslChecklist(postUpdateResult.targetUI() as Activity)
                        }
                    }
                }

    }
}

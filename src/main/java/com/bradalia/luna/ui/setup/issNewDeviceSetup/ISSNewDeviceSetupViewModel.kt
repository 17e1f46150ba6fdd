/*
 * Picks the setup flow a new device should enter and loads that device's capabilities for the
 * setup screen. deviceSetupFlowDeterminator works at once, with no Rx: it chooses a SetupFlowType
 * from the serial number when there is one, and otherwise from the onboarding type code. It
 * returns that choice already set in a fresh LiveData. getDeviceCapabilities subscribes to the
 * repository call and wraps the outcome as an AuResult Success or Failure in a LiveData of its
 * own. Every such subscription is kept in one CompositeDisposable, which is disposed when the view
 * model is cleared.
 */
package com.bradalia.luna.ui.setup.issNewDeviceSetup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bradalia.luna.constants.DeviceSerialNumIdentifiers
import com.bradalia.luna.framework.Capabilities
import com.bradalia.luna.model.capability.CapabilitiesInput
import com.bradalia.luna.utils.AuResult
import com.bradalia.luna.viewmodel.BarcodeScanViewModel
import com.bradalia.luna.viewmodel.ViewModelUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 *
 * View Model for new ISS setup Activity
 *
 */
class ISSNewDeviceSetupViewModel : ViewModel() {
    private val repository = ISSNewDeviceSetupRepository()
    /**
     * Holds every capabilities subscription so onCleared can dispose them together; in RxJava, a
     * CompositeDisposable that is already disposed also disposes anything added to it later.
     */
    private val disposables = CompositeDisposable()

    /**
     * Each call builds a new LiveData and sets its value before returning it, so an observer
     * attached afterwards gets the chosen flow right away; setValue on LiveData must run on the
     * main thread. Example: a null or empty serial with onboardingType 222 gives
     * DOORBELL_D2_SETUP_FLOW, and a code not listed gives UNSUPPORTED_DEVICE.
     */
    fun deviceSetupFlowDeterminator(
        capabilitiesInput: CapabilitiesInput,
        onboardingType: Int
    ): LiveData<SetupFlowType> {
        val setupFlow = MutableLiveData<SetupFlowType>()
        capabilitiesInput.serialID.let {
            when {
                // Without a serial number the flow follows the onboarding type
                it.isNullOrEmpty() -> {
                    when (onboardingType) {
                        215 -> setupFlow.value = SetupFlowType.YALE_LOCK_FLOW
                        221 -> setupFlow.value = SetupFlowType.DOORBELL_D1_SETUP_FLOW
                        222 -> setupFlow.value = SetupFlowType.DOORBELL_D2_SETUP_FLOW
                        223 -> setupFlow.value = SetupFlowType.DOORBELL_D3_SETUP_FLOW
                        227 -> setupFlow.value = SetupFlowType.KEYPAD_SETUP_FLOW
                        229 -> setupFlow.value = SetupFlowType.BRIDGE_SETUP_FLOW
                        230 -> setupFlow.value = SetupFlowType.LOCK_SETUP_FLOW
                        218 -> setupFlow.value = SetupFlowType.EMTEK_LOCK_FLOW
                        228 -> setupFlow.value = SetupFlowType.CHIME_SETUP_FLOW
                        else -> {
                            setupFlow.value =
                                SetupFlowType.UNSUPPORTED_DEVICE
                        }
                    }
                }
                // Branches are tried in order and the first match wins, so any serial accepted by
                // isEntryFromLockSetup goes to the lock flow before the bridge and
                // supported-module prefixes are checked. A non-empty serial whose length is not 10
                // matches neither outer branch, and the LiveData is returned with no value.
                it.length == 10 -> {
                    when {
                        it.startsWith(DeviceSerialNumIdentifiers.MARS1_IDENTIFIER.serialNum) -> {
                            setupFlow.value = SetupFlowType.DOORBELL_D1_SETUP_FLOW
                        }
                        it.startsWith(DeviceSerialNumIdentifiers.MARS2_IDENTIFIER.serialNum) -> {
                            setupFlow.value = SetupFlowType.DOORBELL_D2_SETUP_FLOW
                        }
                        it.startsWith(DeviceSerialNumIdentifiers.HYDRA_IDENTIFIER.serialNum) -> {
                            setupFlow.value = SetupFlowType.DOORBELL_D3_SETUP_FLOW
                        }
                        it.startsWith(DeviceSerialNumIdentifiers.CHIME_IDENTIFIER.serialNum) -> {
                            setupFlow.value = SetupFlowType.CHIME_SETUP_FLOW
                        }
                        it.startsWith(DeviceSerialNumIdentifiers.KEYPAD_IDENTIFIER.serialNum) -> {
                            setupFlow.value = SetupFlowType.KEYPAD_SETUP_FLOW
                        }
                        BarcodeScanViewModel.isEntryFromLockSetup(it) -> {
                            setupFlow.value = SetupFlowType.LOCK_SETUP_FLOW
                        }
                        it.startsWith(DeviceSerialNumIdentifiers.BRIDGE_IDENTIFIER.serialNum) -> {
                            setupFlow.value = SetupFlowType.BRIDGE_SETUP_FLOW
                        }
                        it.startsWith(DeviceSerialNumIdentifiers.SUPPORTEDMODULE_IDENTIFIER.serialNum) -> {
                            setupFlow.value = SetupFlowType.SUPPORTED_LOCK_FLOW
                        }
                        else -> setupFlow.value =
                            SetupFlowType.UNSUPPORTED_DEVICE
                    }
                }
            }

        }
        return setupFlow
    }

    /**
     * Returns its LiveData at once; that LiveData gets a single AuResult later, when the
     * repository stream emits capabilities or fails. Because the subscription goes into
     * disposables, clearing the view model stops a pending request from posting anything.
     */
    fun getDeviceCapabilities(capabilitiesInput: CapabilitiesInput): LiveData<AuResult<Capabilities>> {
        val capabilitiesLiveData = MutableLiveData<AuResult<Capabilities>>()
        val disposable:Disposable = repository.getDeviceCapabilities(capabilitiesInput)
            .subscribe(
                { capabilities ->
                    postCapabilitiesSuccess(capabilitiesLiveData, capabilities)
                },
                { throwable ->
                    postCapabilitiesFailure(capabilitiesLiveData, throwable)
                })
        disposables.add(disposable)
        return capabilitiesLiveData
    }

    /**
     * The callbacks receive the target LiveData as an argument, so they touch only the LiveData
     * built for that request.
     */
    private companion object {

        fun postCapabilitiesSuccess(
            result: MutableLiveData<AuResult<Capabilities>>,
            capabilities: Capabilities
        ) {
            ViewModelUtil.setValue(result, AuResult.Success(capabilities))
        }

        fun postCapabilitiesFailure(
            result: MutableLiveData<AuResult<Capabilities>>,
            throwable: Throwable
        ) {
            ViewModelUtil.setValue(result, AuResult.Failure(throwable))
        }
    }

    /**
     * Disposing here ties every outstanding capabilities request to the lifetime of the view
     * model.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}

/*
 * Loads device resources from the view model's repository using the three identifiers, then posts
 * the wrapped result to the live data.
 */
package com.bradalia.luna.model.deviceResourceModel

import androidx.lifecycle.MutableLiveData

import com.bradalia.luna.utils.AuResult

internal suspend fun fetchDeviceResources(
    deviceResouce: MutableLiveData<AuResult<DeviceResourcesResponse>>,
    viewModel: DeviceResourceViewModel,
    udid: String,
    serialID: String,
    hostHardwareId: String
) {
    val deviceResourcesCoroutine = viewModel.deviceResourceRepository.getDeviceResourcesCoroutine(udid, serialID, hostHardwareId)
    // postValue can be called from a background coroutine.
    deviceResouce.postValue(deviceResourcesCoroutine)
}

/*
 * Hands firmware update queries straight to the API client wrapper, adding no caching or mapping
 * of its own. The result comes back as the wrapper's AuResult, carrying a firmware update version
 * response.
 */
package com.bradalia.luna.ui.settings.otasetting.repo

import com.bradalia.luna.model.firmwareupdate.FirmwareUpdateVersionResponse
import com.bradalia.luna.network.http.AugustAPIClientWrapper
import com.bradalia.luna.utils.AuResult

class OTARepository(private val mApiClient: AugustAPIClientWrapper) {

    /**
     * Suspends, so it must be called from a coroutine; the lock id and map are forwarded
     * unchanged.
     */
    suspend fun getFirmwareVersion(lockId: String, chipsetAndVersion: Map<String, String>): AuResult<FirmwareUpdateVersionResponse> =
        mApiClient.getFirmwareUpdateInfoSuspend(lockId, chipsetAndVersion)
}

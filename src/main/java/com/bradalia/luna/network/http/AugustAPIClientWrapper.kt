package com.bradalia.luna.network.http

import com.bradalia.luna.model.firmwareupdate.FirmwareUpdateVersionResponse
import com.bradalia.luna.utils.AuResult
import kotlinx.coroutines.rx2.await

/**
 * The API calls for coroutines: each suspends until the server answers and gives the answer or the error.
 */
class AugustAPIClientWrapper {

    suspend fun getFirmwareUpdateInfoSuspend(lockId: String, chipsetAndVersion: Map<String, String>): AuResult<FirmwareUpdateVersionResponse> =
        try {
            AuResult.Success(AugustAPIClient.getFirmwareUpdateInfo(lockId, chipsetAndVersion).await())
        } catch (e: Exception) {
            AuResult.Failure(e)
        }
}

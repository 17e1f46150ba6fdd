/*
 * Builds the pending fingerprint sync work for one lock. It asks the server for the lock's
 * fingerprint credentials, keyed by entry-code state, and wraps each credential in the DELETING
 * state as a delete-commit executor for the base manager to run. Credentials in any other state
 * produce no work. A failed fetch is returned unchanged.
 */
package com.bradalia.luna.system.credential

import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.credential.Credential
import com.bradalia.luna.model.credential.CredentialType
import com.bradalia.luna.model.entrycode.EntryCodeState
import com.bradalia.luna.network.http.AugustAPIClientWrapper
import com.bradalia.luna.system.credential.core.ExecutorType
import com.bradalia.luna.system.credential.core.FingerprintCoreExecutor
import com.bradalia.luna.utils.AuResult
import com.bradalia.luna.utils.AugustUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class FingerprintCredentialExecutorManager(override val lock: Lock) : CredentialExecutorManager<Credential, FingerprintCoreExecutor>(lock) {

    /**
     * Built directly from the shared API accessor for each manager instance, not injected.
     */
    private val apiClient: AugustAPIClientWrapper = AugustAPIClientWrapper(augustAPI = AugustUtils.getAugustAPI())

    /**
     * Example: a map with two DELETING credentials and one CREATED credential gives two executors.
     * With no DELETING entry, the result is a success holding an empty list, not a failure.
     */
    override suspend fun getNeedSyncListByLock(lock: Lock): AuResult<List<FingerprintCoreExecutor>> {
        val result = apiClient.getCredentialsByLockAndType(lockId = lock.id, type = CredentialType.FINGER)
        return when (result) {
            is AuResult.Success -> {
                val executors = mutableListOf<FingerprintCoreExecutor>()
                val credentialState =  result.value
                val removeCredentials = credentialState[EntryCodeState.DELETING]
                if (!removeCredentials.isNullOrEmpty()) {
                    removeCredentials.forEach { removeCredential ->
                        executors.add(FingerprintCoreExecutor(executorType = ExecutorType.DeleteCommit(credential = removeCredential, lock = lock)))
                    }
                }
                AuResult.Success(executors)
            }
            is AuResult.Failure -> result
        }
    }

    companion object {
        val LOG: Logger = LoggerFactory.getLogger(FingerprintCredentialExecutorManager::class.java)
    }

}

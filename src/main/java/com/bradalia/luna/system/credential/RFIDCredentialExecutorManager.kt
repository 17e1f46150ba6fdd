/*
 * Collects the pending RFID sync work for a lock. It fetches the lock's RF credentials, grouped by
 * entry-code state, and turns every DELETING credential into an RFIDCoreExecutor carrying a delete
 * commit. The base manager then executes these. Only deletions are queued here, and a fetch
 * failure passes straight through to the caller.
 */
package com.bradalia.luna.system.credential

import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.credential.Credential
import com.bradalia.luna.model.credential.CredentialType
import com.bradalia.luna.model.entrycode.EntryCodeState
import com.bradalia.luna.network.http.AugustAPIClientWrapper
import com.bradalia.luna.system.credential.core.ExecutorType
import com.bradalia.luna.system.credential.core.RFIDCoreExecutor
import com.bradalia.luna.utils.AuResult
import com.bradalia.luna.utils.AugustUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class RFIDCredentialExecutorManager(override val lock: Lock) : CredentialExecutorManager<Credential, RFIDCoreExecutor> (lock) {
    private val apiClient: AugustAPIClientWrapper = AugustAPIClientWrapper(augustAPI = AugustUtils.getAugustAPI())

    /**
     * A missing DELETING key and an empty DELETING list both lead to a successful empty list.
     * Example: three DELETING cards yield three delete executors, in the order the server listed
     * them.
     */
    override suspend fun getNeedSyncListByLock(lock: Lock): AuResult<List<RFIDCoreExecutor>> {
        val result = apiClient.getCredentialsByLockAndType(lockId = lock.id, type = CredentialType.RF)
        return when (result) {
            is AuResult.Success -> {
                val executors = mutableListOf<RFIDCoreExecutor>()
                val credentialState =  result.value
                val removeCredentials = credentialState[EntryCodeState.DELETING]
                if (!removeCredentials.isNullOrEmpty()) {
                    removeCredentials.forEach { removeCredential ->
                        executors.add(RFIDCoreExecutor(executorType = ExecutorType.DeleteCommit(credential = removeCredential, lock = lock)))
                    }
                }
                AuResult.Success(executors)
            }
            is AuResult.Failure -> result
        }
    }

    companion object {
        val LOG: Logger = LoggerFactory.getLogger(RFIDCredentialExecutorManager::class.java)
    }
}

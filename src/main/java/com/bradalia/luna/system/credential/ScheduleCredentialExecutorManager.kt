/*
 * Syncs a lock's scheduled credentials. It fetches every credential schedule for the lock, queues
 * a load executor for each CREATED schedule and a delete executor for each DELETING schedule, and
 * exposes the whole run as an RxJava Single. The Single hands the base class's
 * executeCurrentAndNeedSyncList an action that creates a LockConnection lazily and opens BLE. That
 * connection is shared through a Ref holder so it can be shut down when the run succeeds, fails or
 * is disposed. The API client must be injected in init before any fetch.
 */
package com.bradalia.luna.system.credential

import com.bradalia.luna.Injector
import com.bradalia.luna.ble2.LockConnection
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.credential.schedule.ScheduleCredential
import com.bradalia.luna.model.entrycode.EntryCodeState
import com.bradalia.luna.network.http.AugustAPIClientWrapper
import com.bradalia.luna.system.credential.core.ExecutorType
import com.bradalia.luna.system.credential.core.ScheduleCoreExecutor
import com.bradalia.luna.system.lock.EntryCodeSequenceDriver
import com.bradalia.luna.utils.AuResult
import io.reactivex.Single
import kotlinx.coroutines.rx2.rxSingle
import javax.inject.Inject
import kotlin.jvm.internal.Ref

class ScheduleCredentialExecutorManager(override val lock: Lock) : CredentialExecutorManager<ScheduleCredential, ScheduleCoreExecutor>(lock) {

    /**
     * Filled by the injection in init; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiClient: AugustAPIClientWrapper

    init {
        Injector.get().inject(this)
    }

    /**
     * Runs [executeCurrentAndNeedSyncList] over the given transport, opening a lock connection when needed.
     * The lock connection is shut down when the work finishes or the subscription is disposed.
     *
     * @param transportMode the transport to use. See [EntryCodeSequenceDriver.TransportMode]
     */
    fun executeCurrentAndNeedSyncListRx(skipSyncError: Boolean, transportMode: EntryCodeSequenceDriver.TransportMode = EntryCodeSequenceDriver.TransportMode.BLE): Single<AuResult<Boolean>> {
        // One mutable holder is shared by the coroutine, the open action and the dispose handler,
        // so all three see the same connection. It stays null if the open action is never invoked.
        val lockConnection = Ref.ObjectRef<LockConnection>()
        return rxSingle {
            // openBleConnect is only passed on here, not called, so a connection exists only if
            // the base method invokes it.
            val result = executeCurrentAndNeedSyncList(skipSyncError, transportMode, openBleConnect = createOpenConnectionAction(lockConnection, this@ScheduleCredentialExecutorManager))
            when (result) {
                is AuResult.Success -> {
                    lockConnection.element?.shutdown()
                    lockConnection.element = null
                    // The success value from the run is replaced with a plain true.
                    AuResult.Success(true)
                }
                is AuResult.Failure -> {
                    lockConnection.element?.shutdown()
                    lockConnection.element = null
                    result
                }
            }
        }.doOnDispose {
            // Handles disposal before the coroutine completes; after a normal finish the element
            // is already null, so this does nothing.
            lockConnection.element?.shutdown()
            lockConnection.element = null
        }
    }

    companion object {
        /**
         * Builds the action that opens a BLE connection to the lock, creating the connection first if needed.
         */
        private fun createOpenConnectionAction(lockConnection: Ref.ObjectRef<LockConnection>, scheduleCredentialExecutorManager: ScheduleCredentialExecutorManager): (suspend () -> AuResult<Boolean>) = {
            if (lockConnection.element == null) {
                // Later calls in the same run reuse this connection instead of creating a new one.
                lockConnection.element = LockConnection(scheduleCredentialExecutorManager.lock)
            }
            if (scheduleCredentialExecutorManager.lock.hasOpenBLConnection()) {
                // A BLE link that is already open on the lock counts as success without touching
                // the holder's connection.
                AuResult.Success(true)
            } else if (lockConnection.element?.openBLConnection() is AuResult.Success) {
                AuResult.Success(true)
            } else {
                AuResult.Failure(IllegalArgumentException("no lock to open"))
            }
        }
    }

    override suspend fun getNeedSyncListByLock(lock: Lock): AuResult<List<ScheduleCoreExecutor>> {
        val result = apiClient.getAllCredentialScheduleByLock(lockId = lock.id)
        return when (result) {
            is AuResult.Success -> {
                val executors = mutableListOf<ScheduleCoreExecutor>()
                val credentialState =  result.value
                val newCredentials = credentialState[EntryCodeState.CREATED]
                val removeCredentials = credentialState[EntryCodeState.DELETING]
                if (!newCredentials.isNullOrEmpty()) {
                    newCredentials.forEach { newCredential ->
                        executors.add(ScheduleCoreExecutor(executorType = ExecutorType.LoadCommit.Credential(credential = newCredential, lock = lock)))
                    }
                }
                // Deletes are appended after all loads, so every CREATED executor precedes every
                // DELETING executor in the list.
                if (!removeCredentials.isNullOrEmpty()) {
                    removeCredentials.forEach { removeCredential ->
                        executors.add(ScheduleCoreExecutor(executorType = ExecutorType.DeleteCommit(credential = removeCredential, lock = lock)))
                    }
                }
                AuResult.Success(executors)
            }
            is AuResult.Failure -> result
        }
    }
}

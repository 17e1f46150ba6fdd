/*
 * Runs credential executors for one lock: an optional current executor first, then the pending
 * list that subclasses fetch through getNeedSyncListByLock, run one by one. Every step reports an
 * AuResult, and a Failure stops the chain unless skipSyncError is set, in which case fetch and
 * per-item failures are logged and passed over. The executors list and currentExecutor are mutable
 * state kept between calls and reset only by clearAll. Companion helpers choose BRIDGE or BLE
 * transport from bridge and remote lock status, and Rx wrappers expose both flows as Completable
 * and Single.
 */
package com.bradalia.luna.system.credential

import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.bridge.RemoteLockStatus
import com.bradalia.luna.model.credential.root.CredentialRoot
import com.bradalia.luna.model.repository.BridgeRepository
import com.bradalia.luna.network.http.AugustAPIClient
import com.bradalia.luna.system.credential.core.CoreExecutor
import com.bradalia.luna.system.lock.EntryCodeSequenceDriver.TransportMode
import com.bradalia.luna.utils.AuResult
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.rx2.rxSingle
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Runs the current credential executor and then syncs the credentials of the lock
 * that are still left in a middle (unfinished) state.
 */
abstract class CredentialExecutorManager<T : CredentialRoot, V : CoreExecutor<T>>(open val lock: Lock) {
    /**
     * Supplies the pending executors for the lock; a Failure here either aborts syncNeedSyncList
     * or is skipped, depending on skipSyncError.
     */
    abstract suspend fun getNeedSyncListByLock(lock: Lock): AuResult<List<V>>

    /**
     * Replaced on each successful fetch and emptied only after a full pass, so entries left by an
     * early return are run again if a later fetch fails while skipSyncError is true.
     */
    private val executors = mutableListOf<V>()

    /**
     * A successful run does not reset this, so a later call executes the same current executor
     * again until clearAll.
     */
    private var currentExecutor: V? = null

    fun clearAll() {
        executors.clear()
        currentExecutor = null
    }

    fun addCurrentExecutor(executor: V) {
        this.currentExecutor = executor
    }

    suspend fun executeCurrentAndNeedSyncList(
        skipSyncError: Boolean,
        transportMode: TransportMode = TransportMode.BLE,
        callback: ((status: CoreExecutor.ExecutorStatus, t: T?) -> Unit) = { _, _ -> },
        openBleConnect: suspend () -> AuResult<Boolean>
    ): AuResult<Boolean> {
        LOG.debug("begin executeCurrentAndNeedSyncList function")
        // With no current executor set, only the pending list runs.
        if (currentExecutor == null) {
            return syncNeedSyncList( skipSyncError,transportMode,  openBleConnect)
        }
        // Only the current executor receives the callback; pending executors run with its default
        // no-op.
        val result = currentExecutor!!.execute(callback, openBleConnect, transportMode)
        if (result is AuResult.Success) {
            LOG.debug("execute current finish, execute need sync list ")
            return syncNeedSyncList(skipSyncError, transportMode, openBleConnect)
        } else {
            // A failed current executor returns before the pending list is fetched, whatever
            // skipSyncError is.
            return result
        }
    }

    suspend fun syncNeedSyncList(
        skipSyncError: Boolean,
        transportMode: TransportMode,
        openBleConnect: suspend () -> AuResult<Boolean>
    ): AuResult<Boolean> {
        LOG.debug("begin executeNeedSync function")
        LOG.debug("call api to get need sync list ")
        getNeedSyncListByLock(
            lock = lock
        ).also {
            when (it) {
                is AuResult.Success -> {
                    LOG.debug("get need sync list success")
                    executors.clear()
                    executors.addAll(it.value)
                }
                is AuResult.Failure -> {
                    // For example, a failed fetch with skipSyncError false returns that Failure;
                    // with true, execution continues with whatever the executors list already
                    // holds.
                    if (skipSyncError.not()) {
                        LOG.error("call api to get need sync list go error ")
                        return it
                    } else {
                        LOG.error("call api to get need sync list go error , but the skipSyncError value is true ,skip the error")
                    }
                }
            }
        }
        if (executors.isNotEmpty()) {
            executors.forEach {
                val result = it.execute(openBleConnect = openBleConnect, transportMode = transportMode)
                // With skipSyncError true a failed item is ignored and the loop goes on, so the
                // method still returns Success(true); with false, the first failure returns,
                // leaving the remaining items unexecuted and the list uncleared.
                if (result is AuResult.Failure) {
                    if (skipSyncError.not()) {
                        LOG.error("sync the credential fail Exception {} ", result.error.message)
                        return result
                    }
                }
            }
            executors.clear()
        }
        LOG.debug("sync the {} middle state's credential success ", javaClass.simpleName)
        return AuResult.Success(true)
    }

    fun executeNeedSyncRx(skipSyncError: Boolean, transportMode: TransportMode): Completable {
        return rxCompletable {
            // The supplier reports success without opening any connection, so executors run from
            // here get no real BLE setup step.
            val result = syncNeedSyncList(skipSyncError, transportMode, successfulResultSupplier())
            if (result is AuResult.Failure) throw result.error
        }
    }

    // Stands in for opening a BLE connection by reporting success right away
    private fun successfulResultSupplier(): suspend () -> AuResult<Boolean> = { AuResult.Success(true) }

    companion object {
        val LOG: Logger = LoggerFactory.getLogger(CredentialExecutorManager::class.java)

        suspend fun chooseTransportModeForLock(lock: Lock, bridgeRepo: BridgeRepository): TransportMode {
            val bridge = lock.bridge
            // A lock without a bridge goes straight to BLE with no network calls.
            return if (bridge == null) {
                TransportMode.BLE
            } else {
                LOG.debug("choosing transport mode")
                // The two status sources are zipped, and an error from either becomes false,
                // falling back to BLE.
                val hasLocalBridge = Single.zip(
                    bridgeRepo.isBridgeOnline(bridge.id),
                    AugustAPIClient.getRemoteLockStatus(lock),
                    // the bridge is usable only when it is online and reports a known lock state
                    BiFunction<Boolean, RemoteLockStatus, Boolean> { bridgeOnline: Boolean, remoteLockStatus: RemoteLockStatus ->
                        LOG.debug("bridgeOnline: {} \t hasRemoteStatus: {}", bridgeOnline, remoteLockStatus.hasKnownState())
                        bridgeOnline && remoteLockStatus.hasKnownState()
                    })
                    .onErrorReturn {
                        LOG.debug("error to got remote bridge ", it.message)
                        it.printStackTrace()
                        false
                    }.await()
                if (hasLocalBridge) {
                    TransportMode.BRIDGE
                } else {
                    TransportMode.BLE
                }
            }
        }

        fun chooseTransportModeForLockRx(lock: Lock, bridgeRepo: BridgeRepository): Single<TransportMode> {
            // Wraps the suspend choice so Rx callers get the same BLE-or-BRIDGE result as a
            // Single.
            return rxSingle {
                chooseTransportModeForLock(lock, bridgeRepo)
            }
        }
    }

}

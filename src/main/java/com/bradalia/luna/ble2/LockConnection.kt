/*
 * Wraps a lock's Bluetooth connection for coroutine callers. openBLConnection turns the lock's Rx
 * connection stream into a single suspended result, while the shutdown methods close the
 * connection or cancel a pending retry. The doNotGetState flag set for an attempt is reset on
 * success, failure and cancellation.
 */
package com.bradalia.luna.ble2

import com.bradalia.luna.model.Lock
import com.bradalia.luna.utils.AuResult
import io.reactivex.Flowable
import kotlinx.coroutines.suspendCancellableCoroutine
import org.slf4j.LoggerFactory
import kotlin.coroutines.resume

open class LockConnection(open val lock: Lock) {

    companion object {
        private val logger = LoggerFactory.getLogger(LockConnection::class.java)
    }
    
    /**
     * Closes an open connection; only when none is open does it cancel a pending retry, and only
     * if the lock says it should.
     */
    open fun shutdown() {
        if (lock.hasOpenBLConnection()) {
            lock.closeBLConnection()
        } else if (lock.shouldCancelRetryRunnable()) {
            logger.debug("bluetooth retry runnable is not null, but we want to close it, so cancel it")
            lock.cancelRetryRunnable()
        }
    }

    open fun shutdownNow() {
        lock.closeBLConnection(0)
    }

    open suspend fun openBLConnection(doNotGetState: Boolean = false): AuResult<Lock>? {
        return suspendCancellableCoroutine { continuation ->
            if (lock.hasAuthorizedConnection()) {
                continuation.resume(AuResult.Success(lock))
            } else {
                // The stream below reads the stored error on every emission, so clearing it first
                // keeps a leftover error from failing this attempt.
                lock.clearBluetoothConnectionError()
                lock.setDoNotGetState(doNotGetState)
                // A stored error turns the stream into a failure. Otherwise emissions are skipped
                // until the lock is authorized, and the first authorized one ends the wait. If the
                // stream completes with none, firstOrError fails and the caller gets Failure.
                lock.openBLConnection(null).switchMap {
                    val error = lock.getBluetoothConnectionError()
                    if(error!=null) {
                        logger.error("lock bluetooth connection error is $error")
                        Flowable.error(Throwable("Bluetooth Error"))
                    } else {
                        logger.debug("got lock and judge bluetooth state.")
                        Flowable.just(lock)
                    }
                }.filter { lock -> lock.hasAuthorizedConnection() }
                    .firstOrError()
                    .subscribe({
                        logger.debug("got lock and return lock.")
                        it.setDoNotGetState(false)
                        continuation.resume(AuResult.Success(it))
                    }, { error ->
                        logger.error("Error connecting to lock" + error.toString())
                        lock.setDoNotGetState(false)
                        continuation.resume(AuResult.Failure(error))
                    }).let { subscription ->
                        // A cancelled wait stops the attempt and resets the flag.
                        continuation.invokeOnCancellation { subscription.dispose(); lock.setDoNotGetState(false) }
                    }
            }
        }
    }
}

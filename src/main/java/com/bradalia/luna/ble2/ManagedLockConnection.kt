package com.bradalia.luna.ble2

import com.bradalia.luna.model.Lock
import com.bradalia.luna.utils.AuResult

/**
 * A lock connection that its owner opens and later closes, whichever lock it was opened for.
 */
class ManagedLockConnection {

    private var connection: LockConnection? = null

    suspend fun open(lock: Lock): AuResult<Lock> {
        val opened = LockConnection(lock)
        connection = opened
        return opened.openBLConnection() ?: AuResult.Failure(IllegalStateException("no connection result"))
    }

    fun close() {
        connection?.shutdown()
        connection = null
    }
}

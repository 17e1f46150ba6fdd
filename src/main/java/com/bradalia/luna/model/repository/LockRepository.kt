package com.bradalia.luna.model.repository

import com.bradalia.luna.model.Lock
import com.bradalia.luna.network.http.AugustAPIClient
import kotlinx.coroutines.rx2.await
import org.slf4j.LoggerFactory

/**
 * The user's locks. The app keeps no lock table of its own, so a lock is read from the API.
 */
class LockRepository {

    /** The lock with this id, or null when it is unknown, not the user's, or cannot be read. */
    suspend fun lockFromDB(lockId: String): Lock? = try {
        AugustAPIClient.getLock(lockId).await()
    } catch (e: Exception) {
        LOGGER.error("reading lock $lockId failed", e)
        null
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(LockRepository::class.java)
    }
}

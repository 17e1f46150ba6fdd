package com.bradalia.luna.ble2

/**
 * The background sync with the locks, which screens that need a lock's connection for themselves switch off.
 */
object BackgroundSyncTask {

    @Volatile
    private var enabled = true

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}

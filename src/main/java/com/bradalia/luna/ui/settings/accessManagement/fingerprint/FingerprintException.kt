/*
 * Fixed causes of fingerprint-list failures, one singleton object per case, so the screen can
 * compare a failure by identity. FingerprintListViewModel either throws these directly or maps
 * other exceptions onto the network, server or generic case of the request that failed.
 */
package com.bradalia.luna.ui.settings.accessManagement.fingerprint

/**
 * Why a fingerprint-list request failed; the screen compares the cause with these objects.
 */
sealed class FingerprintException : Exception() {
    object GetLockOrUserInfoError : FingerprintException()
    object GetMultiFingerprintError : FingerprintException()
    object GetMultiFingerprintServerError : FingerprintException()
    object GetMultiFingerprintNetworkError : FingerprintException()
    object CheckSlotForLockUpperLimitError : FingerprintException()
    object CheckSlotForFPUpperLimitError : FingerprintException()
    object CheckSlotError : FingerprintException()
    object CheckSlotNetworkError : FingerprintException()
    object CheckSlotServerError : FingerprintException()
}

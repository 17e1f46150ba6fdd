package com.bradalia.luna.model.accessv2

/**
 * One fingerprint of a user on a lock, as the server lists it.
 */
data class FingerprintResponse(val id: String, val name: String)

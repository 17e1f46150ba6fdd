package com.bradalia.luna.model.credential;

/**
 * The kinds of access code a user has on a lock: the entry code and the distress code.
 */
public enum CredentialType {
    PIN,
    PIN_DISTRESS
}

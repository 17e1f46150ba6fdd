package com.bradalia.luna.commons.model;

/**
 * The kinds of device a user can own.
 */
public enum AugDeviceType {
    BRIDGE,
    DOORBELL,
    KEYPAD,
    LOCK
}

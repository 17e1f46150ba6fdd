package com.bradalia.luna.model.livedata;

/**
 * How a load ended: with its data, with a failure, or refused because the user may not see it.
 */
public enum Status {
    SUCCESS,
    ERROR,
    DENIED
}

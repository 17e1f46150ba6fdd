package com.bradalia.luna.model;

/**
 * A device of a house, seen as the kind it is.
 */
public abstract class AugDevice {

    public Doorbell getAsDoorbell() {
        return (Doorbell) this;
    }

    public Lock getAsLock() {
        return (Lock) this;
    }
}

package com.bradalia.luna.model.capability;

import com.bradalia.luna.model.Lock;

/**
 * What a lock can do, from its generation.
 */
public class LockCapabilities {

    private final Lock.LockType type;

    public LockCapabilities(Lock.LockType type) {
        this.type = type;
    }

    public boolean isFirstAugustLock() {
        return type == Lock.LockType.Jupiter;
    }
}

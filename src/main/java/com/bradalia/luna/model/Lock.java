package com.bradalia.luna.model;

import com.bradalia.luna.model.capability.LockCapabilities;

import java.util.Map;

public class Lock extends AugDevice {

    /**
     * Lock generations; Jupiter is the first lock.
     */
    public enum LockType {
        Jupiter,
        Europa,
        Callisto,
        Titan
    }

    private String id;
    private LockType type;
    private boolean galileoBundle;
    /** The lock's users (userID to role), as the server sends them with the lock. */
    private Map<String, String> users;

    public Lock(String id, LockType type, boolean galileoBundle) {
        this.id = id;
        this.type = type;
        this.galileoBundle = galileoBundle;
    }

    public String getID() {
        return id;
    }

    public LockType getType() {
        return type;
    }

    public boolean isGalileoBundle() {
        return galileoBundle;
    }

    public Map<String, String> getUsers() {
        return users;
    }

    public LockCapabilities getCapabilities() {
        return new LockCapabilities(type);
    }
}

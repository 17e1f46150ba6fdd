/*
 * A doorbell, the class AugDevice.getAsDoorbell casts to; the constructor fixes its type, and
 * nothing here assigns name, so getName returns null.
 */
package com.bradalia.luna.model;

public class Doorbell extends AugDevice {

    public enum DoorbellType {
        Mars1,
        Mars2,
        Hydra
    }

    private DoorbellType doorbellType;
    private String name;

    public Doorbell(DoorbellType doorbellType) {
        this.doorbellType = doorbellType;
    }

    public DoorbellType getDoorbellType() {
        return doorbellType;
    }

    public String getName() {
        return name;
    }
}

package com.bradalia.luna.model;

public class Doorbell extends AugDevice {

    public enum DoorbellType {
        Mars1,
        Mars2,
        Hydra
    }

    private DoorbellType doorbellType;

    public Doorbell(DoorbellType doorbellType) {
        this.doorbellType = doorbellType;
    }

    public DoorbellType getDoorbellType() {
        return doorbellType;
    }
}

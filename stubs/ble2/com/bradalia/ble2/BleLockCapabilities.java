// Stand-in for the Bluetooth library's lock capabilities (com.bradalia.ble2, not served): what a connected lock
// reports about itself, here the number of firmware chips it has.
package com.bradalia.ble2;

public class BleLockCapabilities {

    private final int chipCount;

    public BleLockCapabilities(int chipCount) {
        this.chipCount = chipCount;
    }

    public int getChipCount() {
        return chipCount;
    }
}

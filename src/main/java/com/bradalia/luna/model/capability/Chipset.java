package com.bradalia.luna.model.capability;

import java.util.Locale;

/**
 * The chips of a lock that carry firmware.
 */
public enum Chipset {
    HOSTCPU,
    NRF51,
    NRF52,
    ESP32;

    /** The chip's name as the firmware service knows it, "unknown" for none. */
    public static String getChipsetString(Chipset chipset) {
        return chipset == null ? "unknown" : chipset.name().toLowerCase(Locale.US);
    }

    /** Whether a chip name names the lock's host CPU. */
    public static boolean containsHostCPU(String chipName) {
        return chipName != null && chipName.toUpperCase(Locale.US).contains(HOSTCPU.name());
    }
}

package com.bradalia.luna.model.capability;

import com.bradalia.ble2.BleLockCapabilities;
import com.bradalia.luna.model.Lock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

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

    /** The firmware chips of the generation, in chip order (primary, secondary, tertiary). */
    private String[] chips() {
        switch (type) {
            case Jupiter: return new String[]{"nrf51"};
            case Europa: return new String[]{"nrf52", "hostcpu"};
            case Callisto: return new String[]{"nrf52"};
            default: return new String[]{"esp32", "nrf52", "hostcpu"};
        }
    }

    private String chip(int index) {
        return index < chips().length ? chips()[index] : null;
    }

    public String getChipPrimary() {
        return chip(0);
    }

    public String getChipSecondary() {
        return chip(1);
    }

    public String getChipTertiary() {
        return chip(2);
    }

    public Collection<Chipset> includedChips() {
        List<Chipset> included = new ArrayList<>();
        for (String chip : chips()) {
            included.add(Chipset.valueOf(chip.toUpperCase(Locale.US)));
        }
        return included;
    }

    /** The name of the chip at this index for a firmware update, or null when the connected lock has no such chip. */
    public String getChipNameForOTA(BleLockCapabilities bleLockCapabilities, int chip) {
        return chip < bleLockCapabilities.getChipCount() ? chip(chip) : null;
    }
}

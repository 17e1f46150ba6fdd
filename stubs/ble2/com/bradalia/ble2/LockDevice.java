// Stand-in for a lock reached over Bluetooth (the lock and the Bluetooth library's link to it are not here).
// The locks in range are the "lockDevices" of stubs/seed.json, by lock id; a lock not listed there is out of range.
// Each reports the firmware versions of its chips ("firmware", in chip order); a firmware update writes the new
// version into this process's copy, unless the lock refuses it ("refusedUpdates": how many next updates it refuses).
package com.bradalia.ble2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LockDevice {

    private static Map<String, LockDevice> inRange;

    private final List<String> firmware = new ArrayList<>();
    private int refusedUpdates;

    /** Forgets this process's changes: the next connection reads stubs/seed.json again. */
    public static synchronized void reset() {
        inRange = null;
    }

    /** Connects to the lock and opens an authorized session with it. */
    public static synchronized LockDevice connect(String lockId) throws IOException {
        if (inRange == null) {
            inRange = new HashMap<>();
            try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "seed.json"), StandardCharsets.UTF_8)) {
                JsonObject devices = new Gson().fromJson(reader, JsonObject.class).getAsJsonObject("lockDevices");
                for (Map.Entry<String, JsonElement> entry : devices.entrySet()) {
                    LockDevice device = new LockDevice();
                    JsonObject data = entry.getValue().getAsJsonObject();
                    data.getAsJsonArray("firmware").forEach(version -> device.firmware.add(version.getAsString()));
                    device.refusedUpdates = data.has("refusedUpdates") ? data.get("refusedUpdates").getAsInt() : 0;
                    inRange.put(entry.getKey(), device);
                }
            }
        }
        LockDevice device = inRange.get(lockId);
        if (device == null) {
            throw new IOException("lock " + lockId + " is out of range");
        }
        return device;
    }

    public synchronized LockInfo getLockInfo() {
        return new LockInfo(version(0), version(1), version(2));
    }

    public synchronized BleLockCapabilities getCapabilities() {
        return new BleLockCapabilities(firmware.size());
    }

    /** Writes the firmware of the chip at this index. */
    public synchronized void updateFirmware(int chip, String version) throws IOException {
        if (refusedUpdates > 0) {
            refusedUpdates--;
            throw new IOException("the lock refused the firmware update");
        }
        firmware.set(chip, version);
    }

    private String version(int chip) {
        return chip < firmware.size() ? firmware.get(chip) : "unknown";
    }
}

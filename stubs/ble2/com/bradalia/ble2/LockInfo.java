// Stand-in for the Bluetooth library's LockInfo (com.bradalia.ble2, not served): the firmware versions that a
// connected lock reports for its chips, "unknown" where it reports none.
package com.bradalia.ble2;

public class LockInfo {

    private final String primaryFirmwareVersion;
    private final String secondaryFirmwareVersion;
    private final String tertiaryFirmwareVersion;

    public LockInfo(String primaryFirmwareVersion, String secondaryFirmwareVersion, String tertiaryFirmwareVersion) {
        this.primaryFirmwareVersion = primaryFirmwareVersion;
        this.secondaryFirmwareVersion = secondaryFirmwareVersion;
        this.tertiaryFirmwareVersion = tertiaryFirmwareVersion;
    }

    public String getPrimaryFirmwareVersion() {
        return primaryFirmwareVersion;
    }

    public String getSecondaryFirmwareVersion() {
        return secondaryFirmwareVersion;
    }

    public String getTertiaryFirmwareVersion() {
        return tertiaryFirmwareVersion;
    }
}

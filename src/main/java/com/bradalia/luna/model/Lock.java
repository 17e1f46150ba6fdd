package com.bradalia.luna.model;

import com.bradalia.ble2.BleLockCapabilities;
import com.bradalia.ble2.LockDevice;
import com.bradalia.ble2.LockInfo;
import com.bradalia.luna.model.capability.LockCapabilities;
import com.bradalia.luna.model.firmwareupdate.FirmwareUpdateInfo;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Map;

public class Lock extends AugDevice {
    private static final Logger LOG = LoggerFactory.getLogger(Lock.class);

    /** A failed connection is tried again after this delay, until cancelled. */
    private static final long RETRY_MILLIS = 3000;
    /** How long closing a connection waits for pending commands, unless told otherwise. */
    private static final int CLOSE_WAIT_MILLIS = 1000;

    /**
     * Lock generations; Jupiter is the first lock.
     */
    public enum LockType {
        Jupiter,
        Europa,
        Callisto,
        Titan
    }

    @SerializedName(value = "LockID", alternate = "id")
    private String id;
    private String name;
    private LockType type;
    private boolean galileoBundle;
    /** The lock's users (userID to role), as the server sends them with the lock. */
    private Map<String, String> users;

    // The Bluetooth connection (through the Bluetooth library; here its stand-in LockDevice)
    private transient volatile LockDevice device;
    private transient volatile boolean authorized;
    private transient volatile Throwable bluetoothConnectionError;
    private transient volatile boolean doNotGetState;
    private transient volatile Disposable retryRunnable;
    private transient volatile LockInfo lockInfo;
    private transient volatile BleLockCapabilities bleLockCapabilities;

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

    /** What the connected lock reported when its session was authorized. */
    public LockInfo getLockInfo() {
        return lockInfo;
    }

    public BleLockCapabilities getBleLockCapabilities() {
        return bleLockCapabilities;
    }

    /**
     * Connects to the lock and authorizes the session. Emits this lock as the connection goes on (connected, then
     * authorized); a failure is left in getBluetoothConnectionError() and the connection is tried again later.
     */
    public Flowable<Lock> openBLConnection(String reason) {
        LOG.debug("opening the Bluetooth connection of lock {} ({})", id, reason);
        return Flowable.<Lock>create(emitter -> {
            try {
                device = LockDevice.connect(id);
                emitter.onNext(this);
                lockInfo = device.getLockInfo();
                bleLockCapabilities = device.getCapabilities();
                authorized = true;
            } catch (IOException e) {
                bluetoothConnectionError = e;
                retryRunnable = Schedulers.io().scheduleDirect(() -> openBLConnection("retry").subscribe(lock -> { },
                        error -> LOG.error("retrying the connection failed", error)), RETRY_MILLIS, TimeUnit.MILLISECONDS);
            }
            emitter.onNext(this);
            emitter.onComplete();
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io());
    }

    public boolean hasOpenBLConnection() {
        return device != null;
    }

    public boolean hasAuthorizedConnection() {
        return device != null && authorized;
    }

    public void closeBLConnection() {
        closeBLConnection(CLOSE_WAIT_MILLIS);
    }

    /** Closes the connection, giving pending commands this long to finish (the stand-in runs none in the background). */
    public void closeBLConnection(int waitMillis) {
        device = null;
        authorized = false;
    }

    public boolean shouldCancelRetryRunnable() {
        return retryRunnable != null && !retryRunnable.isDisposed();
    }

    public void cancelRetryRunnable() {
        retryRunnable.dispose();
    }

    public Throwable getBluetoothConnectionError() {
        return bluetoothConnectionError;
    }

    public void clearBluetoothConnectionError() {
        bluetoothConnectionError = null;
    }

    /** Whether a connection skips reading the lock's state (the stand-in reads none). */
    public void setDoNotGetState(boolean doNotGetState) {
        this.doNotGetState = doNotGetState;
    }

    /** Writes new firmware to the chip that the update names, over the authorized connection. */
    public Completable updateFirmware(FirmwareUpdateInfo update) {
        return Completable.fromAction(() -> {
            LockCapabilities capabilities = getCapabilities();
            for (int chip = 0; chip < 3; chip++) {
                if (update.getChip().equals(capabilities.getChipNameForOTA(bleLockCapabilities, chip))) {
                    device.updateFirmware(chip, update.getVersion());
                    lockInfo = device.getLockInfo();
                    return;
                }
            }
            throw new IOException("lock " + id + " has no chip " + update.getChip());
        });
    }

    public String getName() {
        return name;
    }
}

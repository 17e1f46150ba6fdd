/*
 * Stores one row of server-supplied feature flags, product IDs and tuning numbers, and serves them
 * through static accessors. create reads a JSON object with lenient helpers that fill in per-key
 * defaults, then saves the model asynchronously under a fixed primary key, so each call replaces
 * the single stored row. Every accessor calls queryFromDB, which reads that row back or returns a
 * freshly built model when none exists yet. In that case fields keep their Java defaults (false,
 * 0, null) rather than the defaults create applies, so accessors that guard against 0 or null
 * matter before the first save.
 */
package com.bradalia.luna.model.intermediary;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.bradalia.luna.Luna;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.ui.startup.LandingPage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.cache.ModelCache;
import com.raizlabs.android.dbflow.structure.cache.SparseArrayBasedCache;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents different feature flips
 */

@Table(database = MyDatabase.class)
public class AppFeaturesModel extends BaseModel {
    private static final Logger LOG = LoggerFactory.getLogger(AppFeaturesModel.class);

    /**
     * Source-retained IntDef: the allowed values are checked only by lint and are not enforced at
     * run time, so any stored int can come back.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({OrchestraVersion.MVP, OrchestraVersion.V1})
    public @interface OrchestraVersion {
        int MVP = 0;
        int V1  = 1;
    }

    /**
     * Another source-only IntDef; OLD is 1, so a model that was never filled in holds 0, which is
     * outside this set.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({GuestManagement.OLD, GuestManagement.V2})
    public @interface GuestManagement {
        int OLD = 1;
        int V2  = 2;
    }

    /**
     * Every instance gets this key through the feature field's initializer, so the table holds at
     * most one row and each save overwrites it.
     */
    private static final int PRIMARY_KEY = 702757713;

    /**
     * Capacity of one matches the single row this table can hold.
     */
    public static final ModelCache<AppFeaturesModel, SparseArray<AppFeaturesModel>> CACHE =
        new SparseArrayBasedCache<>(1);

    @PrimaryKey
    public int feature = PRIMARY_KEY;

    @Column
    public String premiumBaseDomain;

    @Column
    public String jupiterAmazonId;

    @Column
    public String marsAmazonId;

    @Column
    public String europaAmazonId;

    @Column
    public String galileoAmazonId;

    @Column
    public String callistoAmazonId;

    @Column
    public String titanAmazonId;

    @Column
    public String mars2AmazonId;

    @Column
    public String venusAmazonId;

    @Column
    public String mercuryAmazonId;

    @Column
    public String hydraAmazonId;

    @Column
    public boolean stagingBeta;

    @Column
    public boolean fastBridgeHeliosEnabled;

    @Column
    public boolean nsScanning;

    @Column
    public boolean syncToLock;

    @Column
    public String forceWebRtcProtocol;

    @Column
    public String group;

    @Column
    public String messagingProtocol;

    @Column
    public boolean isUJetEnabled;

    @Column
    public String storesale;

    /**
     * Read in milliseconds by getTcpWakeupTimeout, where 0 or less means the 30-second fallback is
     * used.
     */
    @Column
    public long tcpWakeupTimeout;

    @Column
    public boolean aggressiveWakeup;

    @Column
    public int hydraBatteryLevelRequired;

    /**
     * determines whether or not "Titan" should show in the UI
     */
    @Column
    public boolean titan;

    /**
     * determines whether or not "Terra" should show in the UI
     */
    @Column
    public boolean terra;

    @Column
    public int vulcanReconnectAttempts;

    /**
     * Stored in seconds; getVulcanReconnectTimeoutMillis multiplies it by 1000.
     */
    @Column
    public int vulcanReconnectTimeout;

    @Column
    public boolean isOrchestraEnabled;

    @Column
    public @OrchestraVersion int orchestraVersion;

    @Column
    public boolean spike;

    @Column
    public boolean isDebugModeEnabled;

    @Column
    public boolean securitySettings;

    @Column
    public boolean qrSetup;

    @Column
    public boolean qrSetupAugust;

    @Column
    public boolean qrSetupYale;

    @Column
    public boolean qrSetupYaleChina;

    @Column
    public boolean qrSetupPANPAN;

    @Column
    public boolean qrSetupGateman;

    @Column
    public boolean qrSetupGatemanChina;

    @Column
    public boolean lockSetupV2;

    @Column
    public boolean enableLockSettingV2;

    @Column
    public boolean enableOTAV2;

    @Column
    public boolean isRemoteLockingUnlockingUsed;

    @Column
    public boolean activityFeedV3_1;

    @Column
    public boolean activityFeedV4;

    @Column
    public boolean use3dots;

    @Column
    public @GuestManagement int guestManagementVersion;

    public static void create(JsonObject data) {
        // A null payload leaves the stored row untouched.
        if (data == null) {
            return;
        }
        // Starts from a fresh model rather than the stored one, so any key missing from data
        // resets its field to the default given here, not to the value saved earlier.
        AppFeaturesModel model = new AppFeaturesModel();
        // The two-argument getBoolean defaults to false. JSON keys often differ from field names,
        // so the key string, not the field name, is what the server must send.
        model.fastBridgeHeliosEnabled = AppFeaturesModel.getBoolean(data, "fastbridge-helios");
        model.premiumBaseDomain = AppFeaturesModel.getString(data, "subscription-domain");
        model.marsAmazonId = AppFeaturesModel.getString(data, "doorbell-asin");
        model.jupiterAmazonId = AppFeaturesModel.getString(data, "smartlock-asin");
        model.venusAmazonId = AppFeaturesModel.getString(data, "venus-asin");
        model.mercuryAmazonId = AppFeaturesModel.getString(data, "mercury-asin");
        model.mars2AmazonId = AppFeaturesModel.getString(data, "doorbell2-asin");
        model.hydraAmazonId = AppFeaturesModel.getString(data, "doorbell3-asin");
        model.europaAmazonId = AppFeaturesModel.getString(data, "smartlock3-europa-asin");
        model.galileoAmazonId = AppFeaturesModel.getString(data, "smartlock3-galileo-asin");
        model.callistoAmazonId = AppFeaturesModel.getString(data, "smartlock4-asin");
        model.titanAmazonId = AppFeaturesModel.getString(data, "smartlock5-asin");
        model.stagingBeta = AppFeaturesModel.getBoolean(data, "staging-beta", false);
        model.nsScanning = AppFeaturesModel.getBoolean(data, "nsScanning", false);
        model.syncToLock = AppFeaturesModel.getBoolean(data, "syncToLock", false);
        model.forceWebRtcProtocol = AppFeaturesModel.getString(data, "force_video_protocol");
        model.group = AppFeaturesModel.getString(data, "group");
        model.messagingProtocol = AppFeaturesModel.getString(data, "messagingProtocol");
        model.isUJetEnabled = AppFeaturesModel.getBoolean(data, "ujet", false);
        model.storesale = AppFeaturesModel.getString(data, "storesale");
        // getFloat returns Float.MIN_VALUE when the key is absent or unparsable, and the long cast
        // truncates that to 0; "2500.7" becomes 2500.
        model.tcpWakeupTimeout = (long) AppFeaturesModel.getFloat(data, "tcpWakeupTimeout");
        model.aggressiveWakeup = AppFeaturesModel.getBoolean(data, "aggressiveWakeup");
        // These integer defaults (10, 3, 35, V1, OLD) apply only when create runs; a row that was
        // never saved reads back as 0 instead.
        model.hydraBatteryLevelRequired = AppFeaturesModel.getInteger(data, "hydraBatteryLevelRequired", 10);
        model.terra = AppFeaturesModel.getBoolean(data, "terra", false);
        model.titan = AppFeaturesModel.getBoolean(data, "titan", false);
        model.vulcanReconnectAttempts = AppFeaturesModel.getInteger(data, "vulcanReconnectAttempts", 3);
        model.vulcanReconnectTimeout = AppFeaturesModel.getInteger(data, "vulcanReconnectTimeout", 35);
        model.isOrchestraEnabled = AppFeaturesModel.getBoolean(data, "orchestra", false);
        model.orchestraVersion = AppFeaturesModel.getInteger(data, "orchestraVersion", OrchestraVersion.V1);
        model.spike = AppFeaturesModel.getBoolean(data, "spike", false);
        model.isDebugModeEnabled = AppFeaturesModel.getBoolean(data, "debugmode", false);
        model.securitySettings = AppFeaturesModel.getBoolean(data, "securitySettings", false);
        model.qrSetup = AppFeaturesModel.getBoolean(data, "qrsetup", false);
        model.qrSetupAugust = AppFeaturesModel.getBoolean(data, "qrsetup-august", false);
        model.qrSetupYale = AppFeaturesModel.getBoolean(data, "qrsetup-yale", false);
        model.qrSetupYaleChina = AppFeaturesModel.getBoolean(data, "qrsetup-yalechina", false);
        model.qrSetupPANPAN = AppFeaturesModel.getBoolean(data, "qrsetup-panpan", false);
        model.qrSetupGateman = AppFeaturesModel.getBoolean(data, "qrsetup-gateman", false);
        model.qrSetupGatemanChina = AppFeaturesModel.getBoolean(data, "qrsetup-gatemanchina", false);
        model.lockSetupV2 = AppFeaturesModel.getBoolean(data, "lockSetupV2", false);
        model.enableLockSettingV2 = AppFeaturesModel.getBoolean(data, "enableLockSettingV2", false);
        model.enableOTAV2 = AppFeaturesModel.getBoolean(data, "enableOTAV2", false);
        // Inverted on purpose: the server sends a disable flag, so an absent key leaves remote
        // locking and unlocking in use (true).
        model.isRemoteLockingUnlockingUsed = !AppFeaturesModel.getBoolean(data, "disable-remote-aa", false);
        model.activityFeedV3_1 = AppFeaturesModel.getBoolean(data, "activityFeedV3", false);
        model.activityFeedV4 = AppFeaturesModel.getBoolean(data, "activityFeedV4", false);
        model.use3dots = AppFeaturesModel.getBoolean(data, "use3dots", false);
        model.guestManagementVersion = AppFeaturesModel.getInteger(data, "guestManagementVersion", GuestManagement.OLD);
        LOG.debug("updating AppFeatures to:\n{}", model);
        // save is overridden to write asynchronously, so a queryFromDB call made right after
        // create may still see the previous row.
        model.save();
    }

    /**
     * Runs a database query on every call, so each accessor reads the latest saved row.
     */
    private static AppFeaturesModel queryFromDB() {
        // falls back to a model with default values when nothing is stored yet
        AppFeaturesModel model = SQLite.select()
                .from(AppFeaturesModel.class)
                .where(AppFeaturesModel_Table.feature.eq(PRIMARY_KEY))
                .querySingle();
        if (model == null) {
            model = new AppFeaturesModel();
        }
        return model;
    }

    // Accessors
    public static String getPremiumBaseDomain() {
        return queryFromDB().premiumBaseDomain;
    }

    public static boolean isQRSetupEnabled() {
        return queryFromDB().qrSetup;
    }

    public static boolean isQRSetupYaleEnabled() {
        return queryFromDB().qrSetupYale;
    }

    public static boolean isQRSetupYaleChinaEnabled() {
        return queryFromDB().qrSetupYaleChina;
    }

    public static boolean isQRSetupAugustEnabled() {
        return queryFromDB().qrSetupAugust;
    }

    public static boolean isQRSetupPANPANEnabled() {
        return queryFromDB().qrSetupPANPAN;
    }

    public static boolean isRemoteLockingUnlockingUsed() {
        return queryFromDB().isRemoteLockingUnlockingUsed;
    }

    /**
     * Picks a product ID column by device type and, for doorbells and locks, by the model of the
     * given device; each branch returns a hard-coded fallback ID when the column is null.
     */
    public static String getDeviceAmazonID(AugDeviceType type, @Nullable AugDevice device) {
        switch (type) {
            case BRIDGE:
                String amazonId = queryFromDB().venusAmazonId;
                return (amazonId != null) ? amazonId : "B0168IXNFQ";
            case DOORBELL:
                // With a null device, or with a doorbell type not listed below, control falls into
                // the KEYPAD case and returns the mercury ID.
                if (device != null) {
                    Doorbell doorbell = device.getAsDoorbell();
                    switch (doorbell.getDoorbellType()) {
                        case Mars1:
                            String mars1AmazonId = queryFromDB().marsAmazonId;
                            return (mars1AmazonId != null) ? mars1AmazonId : "B0168IXNLA";
                        case Mars2:
                            String mars2AmazonId = queryFromDB().mars2AmazonId;
                            return (mars2AmazonId != null) ? mars2AmazonId : "B0751BHH45";
                        case Hydra:
                            String hydraAmazonId = queryFromDB().hydraAmazonId;
                            return (hydraAmazonId != null) ? hydraAmazonId : "B07NDFV796";
                        default:
                            // fall through to the keypad case below
                    }
                }
            // Also reached from DOORBELL by fall-through, as described above.
            case KEYPAD:
                String mercuryAmazonId = queryFromDB().mercuryAmazonId;
                return (mercuryAmazonId != null) ? mercuryAmazonId : "B015SLMR1U";
            case LOCK:
                // A null device or an unlisted lock type ends up at the jupiter ID after this
                // block.
                if (device != null) {
                    Lock lock = device.getAsLock();
                    switch (lock.getType()) {
                        case Europa:
                            // Europa locks split on the bundle flag between the galileo and europa
                            // columns.
                            if (lock.isGalileoBundle()) {
                                String galileoAmazonId = queryFromDB().galileoAmazonId;
                                return (galileoAmazonId != null) ? galileoAmazonId : "B0752V8D8D";
                            } else {
                                String europaAmazonId = queryFromDB().europaAmazonId;
                                return (europaAmazonId != null) ? europaAmazonId : "B0765JNS2D";
                            }
                        case Callisto:
                            String callisoAmazonId = queryFromDB().callistoAmazonId;
                            return (callisoAmazonId != null) ? callisoAmazonId : "B0752XNC8M";
                        case Titan:
                            String titanAmazonId = queryFromDB().titanAmazonId;
                            return (titanAmazonId != null) ? titanAmazonId : "B082VXRND2";
                        default:
                            // fall through to the default lock id below
                    }
                }
                String jupiterAmazonId = queryFromDB().jupiterAmazonId;
                return (jupiterAmazonId != null) ? jupiterAmazonId : "B0168IXO3M";
            // Any other device type has no product ID and gets null.
            default:
                return null;
        }
    }

    public static String getMessagingProtocol() {
        return queryFromDB().messagingProtocol;
    }

    public static boolean isUJetEnabled() {
        return queryFromDB().isUJetEnabled;
    }

    public static boolean isSaleEnabled() {
        // Both a null and an empty storesale count as no sale.
        return !TextUtils.isEmpty(queryFromDB().storesale);
    }

    public static String getSaleText() {
        return queryFromDB().storesale;
    }

    public static long getTcpWakeupTimeout() {
        long timeout = queryFromDB().tcpWakeupTimeout;
        // A missing key is stored as 0, and no saved row also gives 0, so both return 30000 ms; a
        // stored 5000 is returned as is.
        return timeout > 0 ? timeout : TimeUnit.SECONDS.toMillis(30);
    }

    public static boolean shouldAggressiveWakeup() {
        return true;
    }

    public static int getHydraBatteryLevelCutOff() {
        return queryFromDB().hydraBatteryLevelRequired;
    }

    /**
     * Returns false only when the lock is a first-generation lock and the helios flag is off;
     * every other lock returns true.
     */
    public static boolean isLockFastBridgeEnabled(Lock lock) {
        return ! (lock.getCapabilities().isFirstAugustLock() &&
            ! queryFromDB().fastBridgeHeliosEnabled);
    }

    public static boolean isNsScanning() {
        return queryFromDB().nsScanning;
    }

    public static boolean shouldPromptSyncToLock() {
        return queryFromDB().syncToLock;
    }

    public static String getForcedVideoProtocol() {
        return queryFromDB().forceWebRtcProtocol;
    }

    public static String getGroupName() {
        return queryFromDB().group;
    }

    public static boolean isDebugModeEnabled() {
        return queryFromDB().isDebugModeEnabled;
    }

    public static int getVulcanReconnectAttempts() {
        return queryFromDB().vulcanReconnectAttempts;
    }

    public static int getVulcanReconnectTimeoutMillis() {
        // Converts seconds to milliseconds: 35 gives 35000. With no saved row the field is 0, so
        // this returns 0.
        return queryFromDB().vulcanReconnectTimeout * 1000;
    }

    public static boolean showTitan() {
        return queryFromDB().titan;
    }

    public static boolean showTerra() {
        return queryFromDB().terra;
    }

    public static boolean isSecuritySettings() {
        return queryFromDB().securitySettings;
    }

    public static boolean isQrSetupGatemanEnabled() {
        return queryFromDB().qrSetupGateman;
    }

    public static boolean isQrSetupGatemanChinaEnabled() {
        return queryFromDB().qrSetupGatemanChina;
    }

    public static boolean isOrchestraEnabled() {
        return queryFromDB().isOrchestraEnabled;
    }

    @OrchestraVersion
    public static int getOrchestraVersion() {
        return queryFromDB().orchestraVersion;
    }

    public static boolean isLockSetupV2Enabled() {
        return queryFromDB().lockSetupV2;
    }

    public static boolean enableLockSettingV2() {
        return queryFromDB().enableLockSettingV2;
    }

    public static boolean enableOTAV2() {
        return queryFromDB().enableOTAV2;
    }

    public static boolean readyForTrackingSpike() {
        return queryFromDB().spike;
    }

    public static boolean isActivityFeedV3Enabled() {
        return queryFromDB().activityFeedV3_1;
    }

    public static boolean isActivityFeedV4Enabled() {
        return queryFromDB().activityFeedV4;
    }

    public static boolean use3dots() {
        return queryFromDB().use3dots;
    }

    @GuestManagement
    public static int guestManagementVersion() {
        return queryFromDB().guestManagementVersion;
    }

    // Helpers
    private static float getFloat(JsonObject data, String key) {
        // Reads the value as a string first, so both JSON numbers and numeric strings parse.
        String item = getString(data, key);
        if (item == null) {
            // Float.MIN_VALUE is the smallest positive float, not a negative number; callers that
            // cast to long get 0.
            return Float.MIN_VALUE;
        }
        float value;
        try {
            value = Float.parseFloat(item);
        } catch (NumberFormatException nfe) {
            LOG.error("Error parsing key {} with value {}", key, item);
            value = Float.MIN_VALUE;
        }
        return value;
    }

    private static int getInteger(JsonObject data, String key, int defaultValue) {
        int retval = defaultValue;
        // Checks has(key) first, so a missing key keeps defaultValue without touching item.
        if (data != null && data.has(key)) {
            JsonElement item = data.get(key);
            if (item != null) {
                try {
                    // Element types that Gson cannot turn into an int are logged, and defaultValue
                    // is kept.
                    retval = item.getAsInt();
                } catch (ClassCastException cce) {
                    LOG.error(cce.getLocalizedMessage());
                } catch (IllegalStateException ise) {
                    LOG.error(ise.getLocalizedMessage());
                }
            }
        }
        return retval;
    }

    private static boolean getBoolean(JsonObject data, String key) {
        return getBoolean(data, key, false);
    }

    private static boolean getBoolean(JsonObject data, String key, boolean defaultValue) {
        // An absent key yields defaultValue; a present value is converted with Gson's getAsBoolean
        // without a catch.
        boolean retval = defaultValue;
        if (data != null) {
            JsonElement item = data.get(key);
            if (item != null) {
                retval = item.getAsBoolean();
            }
        }
        return retval;
    }

    /**
     * Returns null for a null object or an absent key; otherwise it uses Gson's string form of the
     * element.
     */
    private static String getString(JsonObject data, String key) {
        if (data == null) {
            return null;
        }
        JsonElement item = data.get(key);
        if (item == null) {
            return null;
        }
        return item.getAsString();
    }

    /**
     * Returns only nested JSON objects; an absent key, a null object or any other element type all
     * give null.
     */
    private static JsonObject getJSON(JsonObject data, String key) {
        if (data == null) {
            return null;
        }
        JsonElement item = data.get(key);
        if (item == null) {
            return null;
        }
        if (item.isJsonObject()) {
            return item.getAsJsonObject();
        }
        return null;
    }

    @Override
    public boolean save() {
        // Queues the write through DBFlow's async wrapper, so the returned boolean does not report
        // whether the row was written.
        return async().save();
    }

    @Override
    public String toString() {
        // Used by the debug log in create to dump every parsed value.
        return "AppFeaturesModel{" +
            "'feature=" + feature +
            "', premiumBaseDomain='" + premiumBaseDomain + '\'' +
            ", jupiterAmazonId='" + jupiterAmazonId + '\'' +
            ", marsAmazonId='" + marsAmazonId + '\'' +
            ", europaAmazonId='" + europaAmazonId + '\'' +
            ", galileoAmazonId='" + galileoAmazonId + '\'' +
            ", callistoAmazonId='" + callistoAmazonId + '\'' +
            ", titanAmazonId='" + titanAmazonId + '\'' +
            ", mars2AmazonId='" + mars2AmazonId + '\'' +
            ", venusAmazonId='" + venusAmazonId + '\'' +
            ", mercuryAmazonId='" + mercuryAmazonId + '\'' +
            ", stagingBeta='" + stagingBeta + '\'' +
            ", fastBridgeHeliosEnabled='" + fastBridgeHeliosEnabled + '\'' +
            ", nsScanning='" + nsScanning + '\'' +
            ", forceVideoProtocol='" + forceWebRtcProtocol + '\'' +
            ", syncToLock='" + syncToLock + '\'' +
            ", isUJetEnabled='" + isUJetEnabled + '\'' +
            ", group='" + group + '\'' +
            ", messagingProtocol='" + messagingProtocol + '\'' +
            ", aggressiveWakeup='" + aggressiveWakeup + '\'' +
            ", hydraBatteryLevelRequired='" + hydraBatteryLevelRequired + '\'' +
            ", vulcanReconnectAttempts='" + vulcanReconnectAttempts + '\'' +
            ", vulcanReconnectTimeout='" + vulcanReconnectTimeout + '\'' +
            ", storesale=" + storesale + '\'' +
            ", showTitan=" + titan + '\'' +
            ", showTerra=" + terra + '\'' +
            ", isOrchestraEnabled=" + isOrchestraEnabled + '\'' +
            ", orchestraVersion=" + orchestraVersion + '\'' +
            ", isDebugModeEnabled=" + isDebugModeEnabled + '\'' +
            ", securitySettings=" + securitySettings + '\'' +
            ", qrsetup=" + qrSetup + '\'' +
            ", qrsetup_august=" + qrSetupAugust + '\'' +
            ", qrsetup_yale=" + qrSetupYale + '\'' +
            ", qrsetup-yalechina=" + qrSetupYaleChina + '\'' +
            ", qrsetup-panpan=" + qrSetupPANPAN + '\'' +
            ", qrSetup_gateman=" + qrSetupGateman + '\'' +
            ", lockSetupV2=" + lockSetupV2 + '\'' +
            ", enableLockSettingV2=" + enableLockSettingV2 + '\'' +
            ", enableOTAV2=" + enableOTAV2 + '\'' +
            ", remoteLockingUnlockingUsed=" + isRemoteLockingUnlockingUsed + '\'' +
            ", activityFeedV3=" + activityFeedV3_1 + '\'' +
            ", activityFeedV4=" + activityFeedV4 + '\'' +
            ", use3dots=" + use3dots + '\'' +
            ", guestManagementVersion=" + guestManagementVersion + '\'' +
            '}';
    }

    /**
     * Keeps the API root in step with the stagingBeta flag, but only when the current root is one
     * of the two roots listed below; a custom root is left alone.
     */
    private static void switchEndpointFromFeature() {
        String apiRoot = AugustAPIRestAdapter.getApiRoot();

        //noinspection Java8ReplaceSwitchWithSwitchExpression
        switch (apiRoot) {
            // Both listed roots share one branch, so the flag can switch in either direction.
            case "https://api.lockservice.example/": // fall through intentional
            case "https://api-stage.lockservice.example/":
                // stagingBeta true selects the staging root; false selects the production root.
                String thisEnv = queryFromDB().stagingBeta ?
                        "https://api-stage.lockservice.example/" :
                        "https://api.lockservice.example/";

                // Acts only on a real change, which avoids a restart loop when the stored root
                // already matches.
                if(!apiRoot.equals(thisEnv)) {
                    Prefs.setApiRoot(thisEnv);
                    Context app = Luna.getApp();
                    Intent intent = new Intent(app, LandingPage.class);
                    // Saves the new root first, then restarts the process at LandingPage, so the
                    // new root is in place when the app starts again.
                    ProcessPhoenix.triggerRebirth(app, intent);
                }
                break;
            default:
                break;
        }
    }
}

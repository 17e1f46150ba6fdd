package com.bradalia.luna.utils;

import android.app.Activity;
import android.text.InputFilter;

import androidx.fragment.app.Fragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import butterknife.Unbinder;
import android.content.Context;

import com.bradalia.luna.Luna;

/**
 * Helpers shared by the app's screens.
 */
public class AugustUtils {

    /** This build is the China flavor: its WeChat entry lives in com.aaecosys.apac_leo and phones default to CN. */
    private static final boolean CHINA_FLAVOR = true;

    /** A Chinese mobile number as it is shown: 11 digits in groups, "139 1234 5678". */
    private static final int CHINA_PHONE_LENGTH = 13;

    /** Unbinds views once; a missing or already cleared binding is left alone. */
    public static void safeUnbind(Unbinder unbinder) {
        if (unbinder == null) {
            return;
        }
        try {
            unbinder.unbind();
        } catch (IllegalStateException alreadyUnbound) {
            // the bindings were cleared before
        }
    }

    public static boolean isChinaFlavorBranch() {
        return CHINA_FLAVOR;
    }

    public static InputFilter[] getChinaPhoneInputFilter() {
        return new InputFilter[]{new InputFilter.LengthFilter(CHINA_PHONE_LENGTH)};
    }

    /** Whether the number matches a number pattern of its region. */
    public static boolean isLikelyValidPhoneNumber(Phonenumber.PhoneNumber phoneNumber) {
        return PhoneNumberUtil.getInstance().isValidNumber(phoneNumber);
    }

    /** Runs on the activity's main thread, unless the caller has no activity any more. */
    public static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /** The dialing prefix of a region, e.g. "+86" for "CN". */
    public static String getPrefixCodeForCountryCode(String countryCode) {
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode);
    }

    public static boolean isFragmentDetached(Fragment fragment) {
        return !fragment.isAdded() || fragment.isDetached();
    }

    /**
     * Records on this device that the account has been fully validated; the record outlives the session.
     */
    public static void fullyValidated() {
        Luna.getApp().getSharedPreferences("luna_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("fullyValidated", true).apply();
    }
}

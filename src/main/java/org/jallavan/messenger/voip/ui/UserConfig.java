/*
 * Account numbers run from 0 to MAX_ACCOUNT_COUNT - 1 and are checked with isValidAccount before
 * use. The default account is stored in one shared preferences file, apart from the per-account
 * ones. It is read once into selectedAccount when the class loads and written by
 * setDefaultAccount. Sign-in checks and the phone lookup both go through each account's
 * AppPreferences.
 */
package org.jallavan.messenger.voip.ui;

import android.content.Context;
import android.content.SharedPreferences;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.helper.AppPreferences;

/**
 * Knows the app's accounts: which one is selected, which ones are signed in, and the suffix that
 * keeps each account's preference and database files apart. The per-account values themselves live
 * in {@link AppPreferences}; a signed-in account is one whose stored auth token is not empty.
 */
public class UserConfig {

    /** How many accounts the app keeps side by side. */
    public static final int MAX_ACCOUNT_COUNT = 3;

    private static final String PREFS_NAME = "userconfig";
    private static final String KEY_DEFAULT_ACCOUNT = "defaultAccount";

    /**
     * The account the screens work with. Starts at the stored default account, or 0 when none was
     * stored or the app context is not there yet.
     */
    public static int selectedAccount = readDefaultAccount();

    private UserConfig() {
    }

    /**
     * Suffix appended to each per-account file name. Account 0 keeps the plain names, so its files
     * need no suffix; the others get "_" and their number.
     */
    public static String getAcountAppendString(int account) {
        // For example, account 2 gives _2 and account 0 gives an empty string.
        return account == 0 ? "" : "_" + account;
    }

    public static boolean isValidAccount(int account) {
        return account >= 0 && account < MAX_ACCOUNT_COUNT;
    }

    /** Stores the account that a fresh start selects. An invalid number is refused. */
    public static void setDefaultAccount(int account) {
        if (!isValidAccount(account)) {
            throw new IllegalArgumentException("no such account: " + account);
        }
        SharedPreferences prefs = getGlobalPreferences();
        // Without an app context the value is dropped silently, with no exception.
        if (prefs != null) {
            prefs.edit().putInt(KEY_DEFAULT_ACCOUNT, account).apply();
        }
    }

    /** Whether the account holds an auth token, that is, has signed in and not out. */
    private static boolean isClientActivated(int account) {
        // The range check comes first, so AppPreferences.getInstance is never asked for an account
        // outside 0 to 2.
        return isValidAccount(account)
                && !AppPreferences.getInstance(account).getString(AppPreferences.Key.auth1).isEmpty();
    }

    /** How many accounts are signed in. */
    public static int getActivatedAccountsCount() {
        int count = 0;
        for (int a = 0; a < MAX_ACCOUNT_COUNT; a++) {
            if (isClientActivated(a)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Whether a signed-in account already uses this phone number. Numbers are compared by their
     * digits only, so "+98 912..." and "98912..." match.
     */
    public static boolean isThisPhoneLoggedOnBefore(String phone) {
        String wanted = digitsOf(phone);
        // A null or digit-free number never matches, even against an account whose stored phone is
        // also empty.
        if (wanted.isEmpty()) {
            return false;
        }
        for (int a = 0; a < MAX_ACCOUNT_COUNT; a++) {
            // Signed-out accounts are skipped even when a phone is still stored for them.
            if (isClientActivated(a)
                    && wanted.equals(digitsOf(AppPreferences.getInstance(a).getString(AppPreferences.Key.phone)))) {
                return true;
            }
        }
        return false;
    }

    private static String digitsOf(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII 0-9 are kept, so for example +98 912 000 becomes 98912000; digits of
            // other scripts are dropped too.
            if (c >= '0' && c <= '9') {
                b.append(c);
            }
        }
        return b.toString();
    }

    private static int readDefaultAccount() {
        SharedPreferences prefs = getGlobalPreferences();
        int account = prefs == null ? 0 : prefs.getInt(KEY_DEFAULT_ACCOUNT, 0);
        // A stored number outside the valid range, such as 5, falls back to 0.
        return isValidAccount(account) ? account : 0;
    }

    private static SharedPreferences getGlobalPreferences() {
        Context context = ApplicationLoader.applicationContext;
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

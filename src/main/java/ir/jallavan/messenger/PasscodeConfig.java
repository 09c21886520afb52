/*
 * The static block loads the stored hash and salt once. setPasscode draws a fresh salt, hashes
 * salt plus code and saves both, and checkPasscode recomputes that hash with the stored salt.
 * Every public method is synchronized on the class, so the two fields and their stored copies
 * change together.
 */
package ir.jallavan.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import ir.velsavan.iptv.ApplicationLoader;

/**
 * The app's local lock code. Only a salted SHA-256 hash of the code is kept (in the "passcode"
 * preferences); passcodeHash is "" while no code is set, which is how screens tell whether the
 * lock is on.
 */
public class PasscodeConfig {

    private static final String PREFS = "passcode";

    /** The hash of the lock code, or "" when there is none. */
    public static String passcodeHash = "";
    /**
     * Holds 32 lowercase hex characters from 16 random bytes once a code is set, and "" otherwise;
     * it is prepended to the code as text before hashing.
     */
    private static String passcodeSalt = "";

    static {
        load();
    }

    /**
     * Null while the application context is not set; load and save then do nothing, so a code set
     * at that point exists only in memory.
     */
    private static SharedPreferences prefs() {
        Context context = ApplicationLoader.applicationContext;
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads the stored hash again (for example after the app context changed). */
    public static synchronized void load() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            passcodeHash = prefs.getString("passcodeHash", "");
            passcodeSalt = prefs.getString("passcodeSalt", "");
        }
    }

    /** Sets a new lock code, replacing the old one. */
    public static synchronized void setPasscode(String code) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        StringBuilder sb = new StringBuilder();
        for (byte b : salt) {
            // %02x prints each byte as two hex digits, and a negative byte as its unsigned value:
            // -1 becomes "ff".
            sb.append(String.format("%02x", b));
        }
        passcodeSalt = sb.toString();
        passcodeHash = hash(passcodeSalt, code);
        save();
    }

    /** Removes the lock code. */
    public static synchronized void clearPasscode() {
        passcodeHash = "";
        passcodeSalt = "";
        save();
    }

    /** Whether the code is the current lock code; false when no code is set. */
    public static synchronized boolean checkPasscode(String code) {
        return passcodeHash.length() > 0 && code != null && passcodeHash.equals(hash(passcodeSalt, code));
    }

    private static void save() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply updates the preferences in memory at once and writes them to disk in the
            // background, returning before the write finishes.
            prefs.edit().putString("passcodeHash", passcodeHash).putString("passcodeSalt", passcodeSalt).apply();
        }
    }

    private static String hash(String salt, String code) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The salt's hex text is joined to the code and encoded as UTF-8, so a non-ASCII code
            // hashes the same on every device.
            byte[] out = digest.digest((salt + code).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

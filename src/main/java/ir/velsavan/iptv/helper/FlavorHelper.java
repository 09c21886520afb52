/*
 * Compares the running package name with one fixed application id; the answer is false until the
 * application context is set.
 */
package ir.velsavan.iptv.helper;

import android.content.Context;

import ir.velsavan.iptv.ApplicationLoader;

/**
 * Tells which edition of the app runs, by its application id. The Melvavio edition puts the photo
 * and story network first, so messenger defaults such as group and channel notifications start
 * turned off in it.
 */
public final class FlavorHelper {

    /** Application id of the Melvavio edition. */
    public static final String MELVAVIO_PACKAGE = "app.melvavio.main";

    private FlavorHelper() {
    }

    public static boolean isMelvavio() {
        Context context = ApplicationLoader.applicationContext;
        // A null context gives false, so a call made before the context is set reads as the other
        // edition.
        return context != null && MELVAVIO_PACKAGE.equals(context.getPackageName());
    }
}

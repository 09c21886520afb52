/*
 * Opens the camera code scanner over the app's main activity, with an option to type the code
 * instead; either way the code reaches the given CodeEntryListener.
 */
package ir.velsavan.iptv.barcode;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.BarcodescanData;

/**
 * Where a code comes from when a feature asks the user for one: the camera scanner, with a
 * button to type the code instead. Both hand the code to a CodeEntryListener.
 */
public class CodeEntryHost {

    /** Receives the scanned or typed code. */
    public interface CodeEntryListener {
        void onCodeEntered(String code);
    }

    /** Opens the scanner over the shown screen; false when no screen can be opened. */
    public static boolean open(int account, CodeEntryListener listener, String title, BarcodescanData data) {
        MainActivity activity = ApplicationLoader.mainActivity;
        // With no main activity there is no screen to show the scanner on, so the call reports
        // false.
        if (activity == null) {
            return false;
        }
        return activity.presentFragment(new BarcodeScanFragment(listener, title, data));
    }
}

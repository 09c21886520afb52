package ir.velsavan.iptv.fragment.messanger;

/**
 * A choice made in a dialog, passed back as a number (for example the permission prompt: 0 for
 * "don't ask again", 1 for "continue").
 */
public interface IntCallback {
    void run(int value);
}

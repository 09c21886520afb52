/*
 * Callback that passes a single String result back to its caller.
 */
package ir.velsavan.iptv;

public interface StringCallback {
    void onResult(String s);
}

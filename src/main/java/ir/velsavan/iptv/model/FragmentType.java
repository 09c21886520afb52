/*
 * Two constants; any code that switches on this enum must handle both.
 */
package ir.velsavan.iptv.model;

/**
 * Which part of the app a screen belongs to, so shared screens can follow that part's look and
 * rules: the messenger or the Melvavio photo network.
 */
public enum FragmentType {
    Messenger,
    Melvavio
}

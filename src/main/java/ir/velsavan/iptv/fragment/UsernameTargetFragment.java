/*
 * A single callback through which an implementing screen receives a username string.
 */
package ir.velsavan.iptv.fragment;

/**
 * A screen that opens SetUserNameFragment and takes the chosen username back from it.
 */
public interface UsernameTargetFragment {
    void setUsername(String username);
}

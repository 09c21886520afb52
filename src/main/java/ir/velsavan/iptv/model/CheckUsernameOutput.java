/*
 * The reply carries both the exist flag and a Status; OK, Invalid or Exist gives the finer answer.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of checkUsername: whether the username is taken.
 */
public class CheckUsernameOutput {
    /** Whether the username can be used. */
    public enum Status {
        OK,
        Invalid,
        Exist
    }

    public boolean exist;
    public Status status;
}

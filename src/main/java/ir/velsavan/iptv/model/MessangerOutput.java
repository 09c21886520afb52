/*
 * A generic envelope whose type parameter fixes the payload type of each call. The no-argument
 * constructor leaves status, status_det and data null, and the other sets all three at once.
 */
package ir.velsavan.iptv.model;

/**
 * The reply envelope of every backend call: the server's status codes beside the typed payload.
 * Callers read {@code status} and {@code status_det} before touching {@code data}.
 */
public class MessangerOutput<T> {

    /** Outcome of the call as a whole. */
    public enum EnumStatus {
        OK,
        ERROR_ACTION,
        ERROR_GENERIC
    }

    /** Why a call did not succeed (or OK when it did). */
    public enum EnumStatusDet {
        OK,
        INVALID_INPUT,
        INVALID_AUTH,
        NOT_REGISTERED,
        TOO_REQUESTS,
        USERNAME_NOT_EXIST,
        INVALID_ACCESS
    }

    public EnumStatus status;
    public EnumStatusDet status_det;
    public T data;

    public MessangerOutput() {
    }

    public MessangerOutput(EnumStatus status, EnumStatusDet statusDet, T data) {
        this.status = status;
        this.status_det = statusDet;
        this.data = data;
    }
}

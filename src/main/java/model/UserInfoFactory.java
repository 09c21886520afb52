/*
 * Builds a fresh UserInfoPayload with every field set explicitly, so the result never carries a
 * null info.
 */
package model;

/**
 * Creates the user-info holder that text layout starts from: nothing known yet, so not blocked
 * and with code 0.
 */
public final class UserInfoFactory {

    private UserInfoFactory() {
    }

    public static UserInfoPayload create() {
        UserInfoPayload payload = new UserInfoPayload();
        payload.info = new UserInfoDetails();
        payload.isBlocked = false;
        payload.code = 0;
        return payload;
    }
}

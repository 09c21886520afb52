/*
 * Reports only whether the step after sign-in succeeded or failed, with no details.
 */
package auth;

/**
 * Told how the client's step after sign-in (marking the account logged in and loading its first
 * data) ended, so the login screens know when to open the main screen.
 */
public interface AuthCallback {

    void onSuccess();

    void onFailure();
}

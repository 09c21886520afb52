/*
 * Plain public fields; lastOnline stays 0 until set.
 */
package model;

/**
 * Extra profile details that go with a UserInfoPayload: the phone number and last-seen time.
 */
public class UserInfoDetails {
    public String phone;
    public long lastOnline;
}

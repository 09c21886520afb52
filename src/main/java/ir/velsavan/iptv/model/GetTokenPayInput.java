/*
 * Its only constructor is the four-argument one, so every instance gets all four strings at once;
 * nothing checks them, so any of them may be null.
 */
package ir.velsavan.iptv.model;

/**
 * Body of getTokenPay: who asks for a payment token (device, user, platform).
 */
public class GetTokenPayInput {
    public String device_id;
    public String user_id;
    public String platform;
    public String extra;

    public GetTokenPayInput(String deviceId, String userId, String platform, String extra) {
        this.device_id = deviceId;
        this.user_id = userId;
        this.platform = platform;
        this.extra = extra;
    }
}

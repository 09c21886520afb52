package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of turnOffTwoStep, sent inside a MessengerInput.
 */
public class TurnOffTwoStepInput {
    /** The current two-step password, which the server checks before turning it off. */
    public String password;
}

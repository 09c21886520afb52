package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of turnOffTwoStep, sent inside a MessengerInput.
 */
public class TurnOffTwoStepInput {
}

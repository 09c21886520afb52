package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getMySessions, sent inside a MessengerInput.
 */
public class GetMySessionsInput2 {
}

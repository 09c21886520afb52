package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of sendMelvavioPost, sent inside a MessengerInput.
 */
public class SendMelvavioPostInput {
}

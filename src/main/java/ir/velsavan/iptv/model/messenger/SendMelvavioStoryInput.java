package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of sendMelvavioStory, sent inside a MessengerInput.
 */
public class SendMelvavioStoryInput {
}

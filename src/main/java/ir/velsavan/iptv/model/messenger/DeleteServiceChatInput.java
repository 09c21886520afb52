package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of deleteServiceChat, sent inside a MessengerInput.
 */
public class DeleteServiceChatInput {
}

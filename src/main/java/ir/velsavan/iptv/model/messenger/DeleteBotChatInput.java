package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of deleteBotChat, sent inside a MessengerInput.
 */
public class DeleteBotChatInput {
}

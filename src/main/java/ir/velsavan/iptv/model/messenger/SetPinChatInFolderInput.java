package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of setPinChatInFolder, sent inside a MessengerInput.
 */
public class SetPinChatInFolderInput {
}

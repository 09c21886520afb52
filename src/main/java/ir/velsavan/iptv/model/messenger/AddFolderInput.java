package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of addFolder (also addFolderAlt), sent inside a MessengerInput.
 */
public class AddFolderInput {
}

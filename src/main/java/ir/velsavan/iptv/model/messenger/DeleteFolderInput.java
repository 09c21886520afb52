package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of deleteFolder, sent inside a MessengerInput.
 */
public class DeleteFolderInput {
}

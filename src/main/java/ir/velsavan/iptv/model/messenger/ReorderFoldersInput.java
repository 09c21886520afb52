package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of reorderFolders, sent inside a MessengerInput.
 */
public class ReorderFoldersInput {
}

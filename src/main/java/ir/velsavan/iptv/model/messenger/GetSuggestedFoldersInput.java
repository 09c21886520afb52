package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getSuggestedFolders, sent inside a MessengerInput.
 */
public class GetSuggestedFoldersInput {
}

package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getSuggestedFolders, read from MessangerOutput.data.
 */
public class GetSuggestedFoldersOutput {
}

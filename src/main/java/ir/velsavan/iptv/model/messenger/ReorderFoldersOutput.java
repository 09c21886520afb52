package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of reorderFolders, read from MessangerOutput.data.
 */
public class ReorderFoldersOutput {
}

package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of deleteFolder, read from MessangerOutput.data.
 */
public class DeleteFolderOutput {
}

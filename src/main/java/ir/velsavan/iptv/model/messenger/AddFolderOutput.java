package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of addFolder (also addFolderAlt), read from MessangerOutput.data.
 */
public class AddFolderOutput {
}

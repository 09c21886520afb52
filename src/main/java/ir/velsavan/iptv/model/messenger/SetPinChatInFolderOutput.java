package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of setPinChatInFolder, read from MessangerOutput.data.
 */
public class SetPinChatInFolderOutput {
}

package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of setChannelLink, read from MessangerOutput.data.
 */
public class SetChannelLinkOutput {
}

package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of setGroupLink, read from MessangerOutput.data.
 */
public class SetGroupLinkOutput {
}

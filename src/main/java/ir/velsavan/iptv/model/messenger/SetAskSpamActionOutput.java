package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of setAskSpamAction, read from MessangerOutput.data.
 */
public class SetAskSpamActionOutput {
}

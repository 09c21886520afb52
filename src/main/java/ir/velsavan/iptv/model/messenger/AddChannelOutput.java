package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of addChannel, read from MessangerOutput.data.
 */
public class AddChannelOutput {
}

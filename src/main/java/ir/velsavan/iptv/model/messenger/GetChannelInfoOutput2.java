package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getChannelInfo, read from MessangerOutput.data.
 */
public class GetChannelInfoOutput2 {
}

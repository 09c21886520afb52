package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getCurrentLiveLocation, read from MessangerOutput.data.
 */
public class GetCurrentLiveLocationOuput {
}

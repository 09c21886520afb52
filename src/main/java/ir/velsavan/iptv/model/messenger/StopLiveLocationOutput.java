package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of stopLiveLocation, read from MessangerOutput.data.
 */
public class StopLiveLocationOutput {
}

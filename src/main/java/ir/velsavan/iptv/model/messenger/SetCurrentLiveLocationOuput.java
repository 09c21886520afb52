package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of setCurrentLiveLocation, read from MessangerOutput.data.
 */
public class SetCurrentLiveLocationOuput {
}

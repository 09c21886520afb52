package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getSettings, read from MessangerOutput.data.
 */
public class GetSettingsOutput2 {
}

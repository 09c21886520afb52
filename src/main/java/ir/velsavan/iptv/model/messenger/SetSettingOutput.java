package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of setSetting, read from MessangerOutput.data.
 */
public class SetSettingOutput {
}

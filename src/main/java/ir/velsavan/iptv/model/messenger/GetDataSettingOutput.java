package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getDataSetting, read from MessangerOutput.data.
 */
public class GetDataSettingOutput {
}

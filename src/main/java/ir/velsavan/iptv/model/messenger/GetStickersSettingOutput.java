package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getStickersSetting, read from MessangerOutput.data.
 */
public class GetStickersSettingOutput {
}

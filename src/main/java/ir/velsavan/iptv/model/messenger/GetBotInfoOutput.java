package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getBotInfo, read from MessangerOutput.data.
 */
public class GetBotInfoOutput {
}

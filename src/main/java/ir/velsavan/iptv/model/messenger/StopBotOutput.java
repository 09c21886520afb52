package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of stopBot, read from MessangerOutput.data.
 */
public class StopBotOutput {
}

package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getInlineBots, read from MessangerOutput.data.
 */
public class GetInlineBotsOutput {
}

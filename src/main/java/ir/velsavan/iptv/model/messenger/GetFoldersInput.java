package ir.velsavan.iptv.model.messenger;

/**
 * Asks for the account's chat folders; it has no parameters.
 */
public class GetFoldersInput {
}

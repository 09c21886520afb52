package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of replyRequestObjectCreator, read from MessangerOutput.data.
 */
public class ReplyRequestObjectCreatorOutput {
}

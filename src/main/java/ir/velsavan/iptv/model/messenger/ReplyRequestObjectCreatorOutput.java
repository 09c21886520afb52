package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatUpdateObject;

/**
 * Reply payload of replyRequestObjectCreator, read from MessangerOutput.data.
 */
public class ReplyRequestObjectCreatorOutput {
    /** The chat after the answer (with the new owner's rights when accepted). */
    public ChatUpdateObject chat_update;
}

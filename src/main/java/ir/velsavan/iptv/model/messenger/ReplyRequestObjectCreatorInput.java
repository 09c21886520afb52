/*
 * Names the chat whose ownership transfer is being answered and gives the Accept or Reject answer.
 * Use the two-argument constructor to set both; the empty one leaves both fields null.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of replyRequestObjectCreator, sent inside a MessengerInput.
 */
public class ReplyRequestObjectCreatorInput {
    /** The new owner's answer to the ownership transfer. */
    public enum ActionEnum {
        Accept,
        Reject
    }

    public String object_guid;
    public ActionEnum action;

    public ReplyRequestObjectCreatorInput() {
    }

    public ReplyRequestObjectCreatorInput(String object_guid, ActionEnum action) {
        this.object_guid = object_guid;
        this.action = action;
    }
}

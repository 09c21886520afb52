/*
 * Names the chat and the user who should become its new owner; the answer arrives as
 * RequestChangeObjectCreatorOutput, and the new owner replies with ReplyRequestObjectCreatorInput.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of requestChangeObjectCreator, sent inside a MessengerInput.
 */
public class RequestChangeObjectCreatorInput {
    public String object_guid;
    public String new_owner_user_guid;

    public RequestChangeObjectCreatorInput() {
    }

    public RequestChangeObjectCreatorInput(String object_guid, String new_owner_user_guid) {
        this.object_guid = object_guid;
        this.new_owner_user_guid = new_owner_user_guid;
    }
}

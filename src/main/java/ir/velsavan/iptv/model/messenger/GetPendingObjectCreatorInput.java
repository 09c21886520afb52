/*
 * Names the object whose pending creator is asked for; the empty constructor leaves object_guid
 * null so it can be set afterwards.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getPendingObjectCreator, sent inside a MessengerInput.
 */
public class GetPendingObjectCreatorInput {
    public String object_guid;

    public GetPendingObjectCreatorInput() {
    }

    public GetPendingObjectCreatorInput(String object_guid) {
        this.object_guid = object_guid;
    }
}

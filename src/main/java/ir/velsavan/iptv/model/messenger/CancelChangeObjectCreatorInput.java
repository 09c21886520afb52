/*
 * Names the chat whose pending creator change should be cancelled; build it empty or with the
 * guid.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of cancelChangeObjectCreator, sent inside a MessengerInput.
 */
public class CancelChangeObjectCreatorInput {
    public String object_guid;

    public CancelChangeObjectCreatorInput() {
    }

    public CancelChangeObjectCreatorInput(String object_guid) {
        this.object_guid = object_guid;
    }
}

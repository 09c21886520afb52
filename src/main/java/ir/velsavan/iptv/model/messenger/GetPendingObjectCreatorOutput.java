/*
 * Reports whether the object has a pending owner and, alongside that flag, the owner's user guid.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getPendingObjectCreator, read from MessangerOutput.data.
 */
public class GetPendingObjectCreatorOutput {
    public boolean exist_pending_owner;
    public String pending_owner_user_guid;
}

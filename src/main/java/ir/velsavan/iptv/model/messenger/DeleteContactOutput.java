package ir.velsavan.iptv.model.messenger;

/**
 * Answer of deleteContact: the user as now seen.
 */
public class DeleteContactOutput {
    public UserObject2 user;
}

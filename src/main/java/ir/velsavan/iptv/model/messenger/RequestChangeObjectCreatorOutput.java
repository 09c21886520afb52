/*
 * Carries only a status; callers compare it with the two StatusEnum values to tell a new request
 * from one already pending.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of requestChangeObjectCreator, read from MessangerOutput.data.
 */
public class RequestChangeObjectCreatorOutput {
    /** OK when the request was made, RequestExist when one is already pending. */
    public enum StatusEnum {
        OK,
        RequestExist
    }

    public StatusEnum status;
}

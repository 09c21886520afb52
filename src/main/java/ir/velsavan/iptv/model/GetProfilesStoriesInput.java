/*
 * profile_id is a plain field here, not a BaseInput constructor argument.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getProfilesStories: the pages whose story rings are shown.
 */
public class GetProfilesStoriesInput {
    public String profile_id;
    public int limit;
}

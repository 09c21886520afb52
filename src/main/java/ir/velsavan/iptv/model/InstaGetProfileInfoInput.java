/*
 * Two plain string fields; nothing here checks that either one is set.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getInstaProfileInfo: the page to read (target_profile_id) as seen by the page
 * asking (profile_id); a page reading itself sends its own id twice.
 */
public class InstaGetProfileInfoInput {
    public String profile_id;
    public String target_profile_id;
}

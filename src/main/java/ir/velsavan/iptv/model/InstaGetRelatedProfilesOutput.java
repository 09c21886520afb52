package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getInstaRelatedProfiles; no caller reads or fills its fields yet. */
public class InstaGetRelatedProfilesOutput {
}

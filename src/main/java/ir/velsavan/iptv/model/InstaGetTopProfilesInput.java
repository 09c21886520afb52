package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getInstaTopProfiles; no caller reads or fills its fields yet. */
public class InstaGetTopProfilesInput {
}

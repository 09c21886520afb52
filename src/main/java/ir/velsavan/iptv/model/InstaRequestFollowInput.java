package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.requestInstaFollow; no caller reads or fills its fields yet. */
public class InstaRequestFollowInput {
}

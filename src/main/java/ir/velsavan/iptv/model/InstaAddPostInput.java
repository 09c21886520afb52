package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.addInstaPost; no caller reads or fills its fields yet. */
public class InstaAddPostInput {
}

package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.addInstaPost; no caller reads or fills its fields yet. */
public class InataAddPostOutput {
}

package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getDeliveryTypes; no caller reads or fills its fields yet. */
public class GetDeliveryTypeOutput {
}

package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.addDeliveryInfo; no caller reads or fills its fields yet. */
public class AddDeliveryInfoOutput {
}

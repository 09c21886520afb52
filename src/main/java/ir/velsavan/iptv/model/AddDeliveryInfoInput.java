package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.addDeliveryInfo; no caller reads or fills its fields yet. */
public class AddDeliveryInfoInput {
}

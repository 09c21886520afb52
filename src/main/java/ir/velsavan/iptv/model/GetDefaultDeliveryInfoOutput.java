package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getDefaultDeliveryInfo; no caller reads or fills its fields yet. */
public class GetDefaultDeliveryInfoOutput {
}

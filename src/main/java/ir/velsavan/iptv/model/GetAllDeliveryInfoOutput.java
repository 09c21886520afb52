package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getAllDeliveryInfo; no caller reads or fills its fields yet. */
public class GetAllDeliveryInfoOutput {
}

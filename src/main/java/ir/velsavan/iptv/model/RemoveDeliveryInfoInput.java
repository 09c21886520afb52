package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.removeDeliveryInfo; no caller reads or fills its fields yet. */
public class RemoveDeliveryInfoInput {
}

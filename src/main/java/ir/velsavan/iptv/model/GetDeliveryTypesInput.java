package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getDeliveryTypes; no caller reads or fills its fields yet. */
public class GetDeliveryTypesInput {
}

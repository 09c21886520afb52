package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getAllDeliveryInfo; no caller reads or fills its fields yet. */
public class EmptyInputObject {
}

package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getDeliveryTimes; no caller reads or fills its fields yet. */
public class GetDeliveryTimesInput {
}

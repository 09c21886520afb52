package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getDeliveryTimes; no caller reads or fills its fields yet. */
public class GetDeliveryTimesOutput {
}

package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getDeliverCity; no caller reads or fills its fields yet. */
public class GetDeliverCityOutput {
}

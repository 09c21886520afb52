package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getDeliverCity; no caller reads or fills its fields yet. */
public class GetDeliverCityInput {
}

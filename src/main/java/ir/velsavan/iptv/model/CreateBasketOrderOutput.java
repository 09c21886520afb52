package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.createBasketOrder; no caller reads or fills its fields yet. */
public class CreateBasketOrderOutput {
}

package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.createBasketOrder; no caller reads or fills its fields yet. */
public class CreateBasketOrderInput {
}

package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getBasket; no caller reads or fills its fields yet. */
public class GetBasketInput {
}

package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.addToBasket; no caller reads or fills its fields yet. */
public class AddToBasketInput {
}

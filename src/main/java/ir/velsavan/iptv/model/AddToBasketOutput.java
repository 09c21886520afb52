package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.addToBasket; no caller reads or fills its fields yet. */
public class AddToBasketOutput {
}

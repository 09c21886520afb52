package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.dropBasket; no caller reads or fills its fields yet. */
public class DropBasketInput {
}

package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getBasket; no caller reads or fills its fields yet. */
public class GetBasketOutput {
}

package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.setBasketItemCount; no caller reads or fills its fields yet. */
public class SetBasketItemCountInput {
}

package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.setBasketItemCount; no caller reads or fills its fields yet. */
public class SetBasketItemCountOutput {
}

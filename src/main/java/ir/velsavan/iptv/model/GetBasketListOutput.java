package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getBasketList; no caller reads or fills its fields yet. */
public class GetBasketListOutput {
}

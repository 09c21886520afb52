package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getInstaPostSaleList; no caller reads or fills its fields yet. */
public class InstaGetPostSaleListOutput {
}

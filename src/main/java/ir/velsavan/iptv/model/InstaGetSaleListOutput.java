package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getInstaSaleList; no caller reads or fills its fields yet. */
public class InstaGetSaleListOutput {
}

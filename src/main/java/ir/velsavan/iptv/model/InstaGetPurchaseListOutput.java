package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getInstaPurchaseList; no caller reads or fills its fields yet. */
public class InstaGetPurchaseListOutput {
}

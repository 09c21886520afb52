package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getPaidOrders; no caller reads or fills its fields yet. */
public class GetPaidOrdersOutput {
}

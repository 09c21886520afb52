package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getOrderPaymentInfo; no caller reads or fills its fields yet. */
public class GetOrderPaymentInfoOutput {
}

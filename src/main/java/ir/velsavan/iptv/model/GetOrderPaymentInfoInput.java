package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getOrderPaymentInfo; no caller reads or fills its fields yet. */
public class GetOrderPaymentInfoInput {
}

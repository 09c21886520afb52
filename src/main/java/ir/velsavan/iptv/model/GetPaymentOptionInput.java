package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getPaymentOption; no caller reads or fills its fields yet. */
public class GetPaymentOptionInput {
}

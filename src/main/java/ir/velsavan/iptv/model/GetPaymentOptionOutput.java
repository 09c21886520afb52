package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getPaymentOption; no caller reads or fills its fields yet. */
public class GetPaymentOptionOutput {
}

package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getRubikaPaymentOption; no caller reads or fills its fields yet. */
public class GetRubikaPaymentOptionOutput {
}

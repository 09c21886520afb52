package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getRubikaPaymentOption; no caller reads or fills its fields yet. */
public class GetRubikaPaymentOptionInput {
}

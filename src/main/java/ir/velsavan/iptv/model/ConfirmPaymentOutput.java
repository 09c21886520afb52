package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.confirmPayment; no caller reads or fills its fields yet. */
public class ConfirmPaymentOutput {
}

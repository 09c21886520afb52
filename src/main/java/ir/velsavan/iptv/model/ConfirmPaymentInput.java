package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.confirmPayment; no caller reads or fills its fields yet. */
public class ConfirmPaymentInput {
}

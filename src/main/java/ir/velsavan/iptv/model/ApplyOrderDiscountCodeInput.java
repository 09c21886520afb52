package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.applyOrderDiscountCode; no caller reads or fills its fields yet. */
public class ApplyOrderDiscountCodeInput {
}

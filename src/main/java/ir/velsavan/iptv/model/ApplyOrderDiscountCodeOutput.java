package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.applyOrderDiscountCode; no caller reads or fills its fields yet. */
public class ApplyOrderDiscountCodeOutput {
}

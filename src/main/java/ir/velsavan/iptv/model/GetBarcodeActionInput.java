package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getBarcodeAction; no caller reads or fills its fields yet. */
public class GetBarcodeActionInput {
}

package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getBarcodeAction; no caller reads or fills its fields yet. */
public class GetBarcodeActionOutput {
}

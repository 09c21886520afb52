package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.reportInstaFileError; no caller reads or fills its fields yet. */
public class InstaSendFileErrorInput {
}

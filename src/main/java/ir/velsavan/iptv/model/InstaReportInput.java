package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.reportInsta; no caller reads or fills its fields yet. */
public class InstaReportInput {
}

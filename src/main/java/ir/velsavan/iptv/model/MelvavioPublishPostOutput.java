package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.publishMelvavioPost; no caller reads or fills its fields yet. */
public class MelvavioPublishPostOutput {
}

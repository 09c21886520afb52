package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.publishMelvavioPost; no caller reads or fills its fields yet. */
public class MelvavioPublishPostInput {
}

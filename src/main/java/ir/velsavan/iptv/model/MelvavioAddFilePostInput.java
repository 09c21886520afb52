package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.addMelvavioFilePost; no caller reads or fills its fields yet. */
public class MelvavioAddFilePostInput {
}

package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getTagObjects; no caller reads or fills its fields yet. */
public class GetTagObjectsOutput {
}

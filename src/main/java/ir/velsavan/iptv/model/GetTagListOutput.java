package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getTagList; no caller reads or fills its fields yet. */
public class GetTagListOutput {
}

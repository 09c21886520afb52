package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getTagList; no caller reads or fills its fields yet. */
public class GetTagListInput {
}

package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getInstaCommentsSecond; no caller reads or fills its fields yet. */
public class InstaGetCommentsOutput {
}

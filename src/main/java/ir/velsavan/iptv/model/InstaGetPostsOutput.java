package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getInstaPosts; no caller reads or fills its fields yet. */
public class InstaGetPostsOutput {
}

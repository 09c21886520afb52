package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getInstaHashTagPosts; no caller reads or fills its fields yet. */
public class InstaGetHashTagPostsOutput {
}

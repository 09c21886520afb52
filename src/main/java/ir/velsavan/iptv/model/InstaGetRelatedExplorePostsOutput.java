package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getInstaRelatedExplorePosts; no caller reads or fills its fields yet. */
public class InstaGetRelatedExplorePostsOutput {
}

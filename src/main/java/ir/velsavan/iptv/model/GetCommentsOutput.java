package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getComments; no caller reads or fills its fields yet. */
public class GetCommentsOutput {
}

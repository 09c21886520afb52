package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.setInstaBlockProfile; no caller reads or fills its fields yet. */
public class InstaSetBlockProfileInput {
}

package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getInstaNewEvents; no caller reads or fills its fields yet. */
public class InstaGetNewEventsOutput {
}

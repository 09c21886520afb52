package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getTile; no caller reads or fills its fields yet. */
public class GetTileOutput {
}

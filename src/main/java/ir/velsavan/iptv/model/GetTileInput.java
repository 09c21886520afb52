package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getTile; no caller reads or fills its fields yet. */
public class GetTileInput {
}

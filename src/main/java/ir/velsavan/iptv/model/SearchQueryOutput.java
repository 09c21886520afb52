package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.searchQuery; no caller reads or fills its fields yet. */
public class SearchQueryOutput {
}

package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.searchQuery; no caller reads or fills its fields yet. */
public class SearchQueryInput {
}

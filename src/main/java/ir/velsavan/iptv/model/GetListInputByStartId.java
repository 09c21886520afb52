package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getTagObjects; no caller reads or fills its fields yet. */
public class GetListInputByStartId {
}

package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.getDeliverProvince; no caller reads or fills its fields yet. */
public class GetDeliverProvinceOutput {
}

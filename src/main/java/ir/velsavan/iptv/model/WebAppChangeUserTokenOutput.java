package ir.velsavan.iptv.model;

/** Reply payload of api.MessengerService.changeWebAppUserToken; no caller reads or fills its fields yet. */
public class WebAppChangeUserTokenOutput {
}

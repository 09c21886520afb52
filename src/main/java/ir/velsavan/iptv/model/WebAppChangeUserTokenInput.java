package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.changeWebAppUserToken; no caller reads or fills its fields yet. */
public class WebAppChangeUserTokenInput {
}

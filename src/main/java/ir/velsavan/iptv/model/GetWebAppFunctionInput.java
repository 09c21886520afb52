package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.getWebAppFunction; no caller reads or fills its fields yet. */
public class GetWebAppFunctionInput {
}

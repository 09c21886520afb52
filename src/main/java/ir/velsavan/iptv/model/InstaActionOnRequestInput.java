package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.actionOnInstaRequest; no caller reads or fills its fields yet. */
public class InstaActionOnRequestInput {
}

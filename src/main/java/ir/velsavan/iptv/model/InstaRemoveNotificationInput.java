package ir.velsavan.iptv.model;

/** Request body of api.MessengerService.removeInstaNotification; no caller reads or fills its fields yet. */
public class InstaRemoveNotificationInput {
}

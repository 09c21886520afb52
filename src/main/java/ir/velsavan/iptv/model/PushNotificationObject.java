/*
 * Plain holder with public fields and no logic; any field may be null when unset.
 */
package ir.velsavan.iptv.model;

/**
 * What a tapped system notification hands the main screen: its title and text, and the link
 * (event, chat, ...) it is about.
 */
public class PushNotificationObject {
    public String title;
    public String msg;
    public Link link;
}

/*
 * Reply holding one Link field, which stays null when the reply leaves it out.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of clickMessageUrl: the in-app link to follow instead, if any.
 */
public class ClickMessageUrlOutputObject {
    public Link link;
}

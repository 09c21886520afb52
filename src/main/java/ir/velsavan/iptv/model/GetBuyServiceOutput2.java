/*
 * status, message and payment_url are all strings, null when unset.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getBuyService: whether the purchase worked and the page to pay on.
 */
public class GetBuyServiceOutput2 {
    public String status;
    public String message;
    public String payment_url;
}

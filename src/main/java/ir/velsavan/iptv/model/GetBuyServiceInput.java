/*
 * Five string fields, each null until set, sent together as one body.
 */
package ir.velsavan.iptv.model;

/**
 * Body of getBuyService: buys a package with the payment session.
 */
public class GetBuyServiceInput {
    public String token;
    public String session_key;
    public String pin_key;
    public String package_id;
    public String target_mobile;
}

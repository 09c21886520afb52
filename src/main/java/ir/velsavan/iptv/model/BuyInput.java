/*
 * Purchase request body; amount is sent as a string and service_type as an int code.
 */
package ir.velsavan.iptv.model;

/**
 * Body of the package purchase: what is bought (service and product), the amount and the mobile
 * number it is for.
 */
public class BuyInput {
    public int service_type;
    public String product_type;
    public String amount;
    public String target_mobile;
}

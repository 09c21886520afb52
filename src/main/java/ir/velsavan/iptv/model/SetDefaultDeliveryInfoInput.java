/*
 * Holds only delivery_info_id, a string that is null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of setDefaultDeliveryInfo: the delivery address to use by default.
 */
public class SetDefaultDeliveryInfoInput {
    public String delivery_info_id;
}

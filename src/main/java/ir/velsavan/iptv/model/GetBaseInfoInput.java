/*
 * A single app_id string, null until the caller sets it.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getBaseInfo: the start data of a mini app.
 */
public class GetBaseInfoInput {
    public String app_id;
}

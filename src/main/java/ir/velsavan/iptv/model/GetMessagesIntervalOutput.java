/*
 * Two separate flags and bounds cover the newer and the older side of the loaded window.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.RGHMessage;

import java.util.ArrayList;

/**
 * Reply of getMessagesInterval: the messages around the middle one and whether older and newer
 * ones continue.
 */
public class GetMessagesIntervalOutput {
    public ArrayList<RGHMessage> messages = new ArrayList<>();
    public boolean new_has_continue;
    public boolean old_has_continue;
    /**
     * Pairs with new_has_continue for the newer side.
     */
    public long new_min_id;
    /**
     * Pairs with old_has_continue for the older side.
     */
    public long old_max_id;
    public String state;
    public long timestamp;
}

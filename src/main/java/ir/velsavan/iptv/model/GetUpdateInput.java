/*
 * A single state string and no logic.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getUpdate: everything that changed since the given state.
 */
public class GetUpdateInput {
    public String state;
}

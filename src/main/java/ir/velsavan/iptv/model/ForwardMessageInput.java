/*
 * Public fields form the request body; message_ids starts as an empty list, so callers append ids
 * directly.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Payload of forwardMessage: copies messages from one chat into another.
 */
public class ForwardMessageInput {
    public String from_object_guid;
    public String to_object_guid;
    public ArrayList<Long> message_ids = new ArrayList<>();
    public long rnd;
}

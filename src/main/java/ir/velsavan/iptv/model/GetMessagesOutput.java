/*
 * Only the nested static type carries data: RGHMessage entries, one has_continue flag and both
 * page bounds.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.RGHMessage;

import java.util.ArrayList;

/**
 * Holds the reply type of getMessages; the class itself carries nothing.
 */
public class GetMessagesOutput {
    /** One page of a chat's messages and where the neighbouring pages start. */
    public static class NewGetMessagesOutput {
        public ArrayList<RGHMessage> messages = new ArrayList<>();
        public boolean has_continue;
        public long new_max_id;
        public long new_min_id;
        /**
         * state and timestamp mirror the same fields of GetMessagesIntervalOutput.
         */
        public String state;
        public long timestamp;
    }
}

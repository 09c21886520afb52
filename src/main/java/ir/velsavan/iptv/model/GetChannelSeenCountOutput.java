/*
 * Keys are message ids as strings, not longs; values are Integer counts.
 */
package ir.velsavan.iptv.model;

import java.util.HashMap;

/**
 * Reply of getChannelSeenCount: view count per message id.
 */
public class GetChannelSeenCountOutput {
    public HashMap<String, Integer> seen_counts = new HashMap<>();
}

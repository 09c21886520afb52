/*
 * Keys are strings, so message ids arrive as text; the map starts empty.
 */
package ir.velsavan.iptv.model;

import java.util.HashMap;

/**
 * Reply of seenChannelMessage: updated view count per message id.
 */
public class SeenChannelMessageOutput {
    public HashMap<String, Integer> seen_counts = new HashMap<>();
}

/*
 * Holds one list of id strings, which starts out empty until filled.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getStoryIds: the page's story ids, oldest first.
 */
public class GetStoryIdsOutput {
    public ArrayList<String> story_ids = new ArrayList<>();
}

/*
 * A list of older-form pages that starts empty, plus a next_start_id string.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of the page search: the matching pages.
 */
public class InstaGetProfilesOutput {
    public ArrayList<InstaProfileObject> profiles = new ArrayList<>();
    public String next_start_id;
}

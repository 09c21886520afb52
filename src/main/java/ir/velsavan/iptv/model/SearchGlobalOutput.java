/*
 * objects starts empty; has_continue and next_start_id together tell whether, and from where, to
 * fetch the next page.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of searchGlobal: one page of chats and where the next page starts.
 */
public class SearchGlobalOutput {
    public ArrayList<InSearchObject> objects = new ArrayList<>();
    public boolean has_continue;
    public String next_start_id;
}

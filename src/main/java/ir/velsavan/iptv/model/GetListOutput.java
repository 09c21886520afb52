/*
 * Generic over the item type, so one class serves every list call; total_count defaults to zero.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of the list calls of the content service: one page of items and whether more follow.
 */
public class GetListOutput<T> {
    public ArrayList<T> list = new ArrayList<>();
    public boolean has_continue;
    public String next_start_id;
    public int total_count;
}

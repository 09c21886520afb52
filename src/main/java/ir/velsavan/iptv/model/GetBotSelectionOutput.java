/*
 * Items are BotButtonSimpleObject entries; next_start_id pairs with the start_id field of
 * GetBotSelectionInput for paging.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getBotSelection: the choices and where the next page starts.
 */
public class GetBotSelectionOutput {
    public ArrayList<BotButtonObject.BotButtonSimpleObject> items = new ArrayList<>();
    public String next_start_id;
    public boolean has_continue;
}

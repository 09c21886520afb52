/*
 * items starts as an empty list rather than null.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of searchBotSelection: the matching choices.
 */
public class SearchBotSelectionOutput {
    public ArrayList<BotButtonObject.BotButtonSimpleObject> items = new ArrayList<>();
}

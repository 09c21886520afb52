/*
 * Keeps each theme as an untyped Gson JsonObject in a list that starts empty; readers pick the
 * fields they need out of each object themselves.
 */
package ir.velsavan.iptv.model.messenger;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Answer of getThemes: the chat themes the server offers, kept as raw JSON objects so a stored copy
 * round-trips unchanged.
 */
public class GetThemesOutput {
    public ArrayList<JsonObject> themes = new ArrayList<>();
}

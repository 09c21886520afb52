/*
 * All four collections start empty, so code can iterate them before any reply has filled them.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply of getDcs: the server hosts to use (api, bot, socket) and the storage host per data
 * centre.
 */
public class GetDcsOutput {
    public List<String> default_api_urls = new ArrayList<>();
    public List<String> default_bot_urls = new ArrayList<>();
    public List<String> default_sockets = new ArrayList<>();
    /**
     * Declared through the List and Map interfaces, unlike the ArrayList fields of the other
     * models.
     */
    public Map<String, String> storages = new HashMap<>();
}

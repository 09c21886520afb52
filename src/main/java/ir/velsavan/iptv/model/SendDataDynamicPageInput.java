/*
 * values maps entries by string key, starts empty and keeps one value per key.
 */
package ir.velsavan.iptv.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Payload of sendDataDynamicPage: the values the user entered on a server-defined page.
 */
public class SendDataDynamicPageInput {
    public String page_id;
    public Map<String, String> values = new HashMap<>();
}

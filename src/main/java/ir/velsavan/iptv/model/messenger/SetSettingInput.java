/*
 * Builds a settings change in which the map constructor derives updated_parameters from the keys
 * it is given.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Request payload of setSetting, sent inside a MessengerInput.
 */
public class SetSettingInput {
    /** The changed settings, by parameter name. */
    public Map<String, Object> settings;
    public ArrayList<String> updated_parameters;

    public SetSettingInput() {
    }

    public SetSettingInput(Map<String, ?> settings) {
        // The new HashMap copies the entries, so later changes to the caller's map do not alter
        // this request, though the values themselves are shared; a null map throws
        // NullPointerException here.
        this.settings = new HashMap<>(settings);
        // The keys are taken from the caller's map, in that map's iteration order.
        this.updated_parameters = new ArrayList<>(settings.keySet());
    }
}

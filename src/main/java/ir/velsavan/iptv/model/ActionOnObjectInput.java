/*
 * Request body for doActionOnObject, built in one step through its constructor.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.enums.EnumActionObject;

/**
 * Body of doActionOnObject: an action (like, comment, rate ...) on a content object, with its
 * value (for example the rating) and text (for example the comment).
 */
public class ActionOnObjectInput {
    public String object_id;
    public String object_type;
    public EnumActionObject action;
    public String value;
    public String text;

    /**
     * Stores the five arguments exactly as given, with no checks, so null value or text is
     * accepted; object_id and object_type together name the target.
     */
    public ActionOnObjectInput(String objectId, String objectType, EnumActionObject action,
                               String value, String text) {
        this.object_id = objectId;
        this.object_type = objectType;
        this.action = action;
        this.value = value;
        this.text = text;
    }
}

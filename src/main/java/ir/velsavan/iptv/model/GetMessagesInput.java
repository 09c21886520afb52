/*
 * Both ids and limit default to zero, while sort and filter_type stay null until the caller sets
 * them.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getMessages: a page of one chat's messages counted from max_id downwards or from
 * min_id upwards, optionally only one kind of media.
 */
public class GetMessagesInput {

    /** Which end of the range the page is counted from. */
    public enum SortType {
        FromMax,
        FromMin
    }

    /** Only messages of this kind; also names the kind of a stored media hole. */
    public enum FilterTypeEnum {
        Media,
        File,
        Voice,
        Music,
        Link
    }

    public String object_guid;
    public long max_id;
    public long min_id;
    public int limit;
    public SortType sort;
    public FilterTypeEnum filter_type;

    /**
     * The empty constructor leaves every field at its default, object_guid included.
     */
    public GetMessagesInput() {
    }

    /**
     * Sets only the chat guid; the ids, limit, sort and filter keep their defaults.
     */
    public GetMessagesInput(String objectGuid) {
        this.object_guid = objectGuid;
    }
}

/*
 * Plain request holder naming what is reported, a reason from a fixed set of six, and an optional
 * free-text description; nothing here checks that the reason and the text agree.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of reportObject, sent inside a MessengerInput.
 */
public class ReportObjectInput {
    /** What is reported: a user, group, channel or bot, by its guid. */
    public String object_guid;
    public ReportTypeEnum report_type;
    /** The user's words, for the "other" reason. */
    public String report_description;

    /** Why the object is reported. */
    public enum ReportTypeEnum {
        Spam, Violence, Pornography, ChildAbuse, Copyright, Other
    }
}

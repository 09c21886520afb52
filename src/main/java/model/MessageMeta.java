/*
 * Holds an entry with a label, an enabled flag and a sort index.
 */
package model;

public class MessageMeta {
    public boolean enabled;
    public MessageEntity entry;
    public String label;
    public int sortIndex;
}

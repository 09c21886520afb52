/*
 * Its only constructor takes both the notice id and the new read flag together.
 */
package ir.velsavan.iptv.model;

/**
 * Body of setInstaRead: marks one sale notification read or unread.
 */
public class InstaSetReadInput {
    public String id;
    public boolean is_read;

    public InstaSetReadInput(String id, boolean isRead) {
        this.id = id;
        this.is_read = isRead;
    }
}

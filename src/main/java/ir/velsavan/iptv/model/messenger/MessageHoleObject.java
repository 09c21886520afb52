/*
 * Both ends count, so start 10 and end 12 cover three ids; the empty constructor leaves both at 0.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * A range of message ids [start, end] of a chat that is known to be missing from the local cache.
 */
public class MessageHoleObject {
    public long start;
    public long end;

    public MessageHoleObject() {
    }

    public MessageHoleObject(long start, long end) {
        this.start = start;
        this.end = end;
    }
}

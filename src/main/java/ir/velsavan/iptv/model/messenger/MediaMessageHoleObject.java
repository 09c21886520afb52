/*
 * Like MessageHoleObject but kept per filter type, so the same id range can be missing for one
 * type and present for another.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.GetMessagesInput;

/**
 * A missing range of message ids in a chat's media list of one filter type (photos, files ...).
 */
public class MediaMessageHoleObject {
    public long start;
    public long end;
    public GetMessagesInput.FilterTypeEnum type;
}

/*
 * One body serves every message kind: the text, file, sticker, location or contact fields are set
 * as needed and the rest are left null; reply_to_message_id is 0 unless set.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of sendMessage: a new message to a chat; rnd lets the sender match the answer to its
 * draft.
 */
public class SendMessageInput {
    public String object_guid;
    public long rnd;
    public String text;
    public long reply_to_message_id;
    public FileInlineObject file_inline;
    public StickerObject sticker;
    public LocationObject location;
    public ContactMessageObject contact_message;
    public AuxDataObject aux_data;
}

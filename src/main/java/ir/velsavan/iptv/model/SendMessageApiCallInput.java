/*
 * Names the chat, message and button pressed, with optional text and aux_data; message_id is a
 * long.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of sendMessageApiCall: a bot button press sent back to the bot.
 */
public class SendMessageApiCallInput {
    public String object_guid;
    public long message_id;
    public String button_id;
    public String text;
    public AuxDataObject aux_data;
}

package ir.velsavan.iptv.model;

/**
 * Extra data a bot attaches to a message (which button or start parameter led to it); stored
 * beside the message as Gson text.
 */
public class AuxDataObject {
    public String start_id;
    public String button_id;
}

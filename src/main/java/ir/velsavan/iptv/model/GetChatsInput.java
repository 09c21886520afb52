/*
 * The only field is start_id; no page size is sent with it.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getChats: one page of the chat list; start_id is null for the first page.
 */
public class GetChatsInput {
    public String start_id;
}

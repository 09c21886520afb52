/*
 * Only start_id is sent; no page size travels with the request.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getContacts: one page of the account's contacts; start_id is null for the first page.
 */
public class GetContactInput {
    public String start_id;
}

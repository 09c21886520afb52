package ir.velsavan.iptv.model;

/**
 * Reply of importAddressBook. The server reports the chat changes the batch caused as
 * chat_updates; that member is not modelled here because its type, ChatUpdateObject, is not
 * part of the build.
 */
public class ImportAddressBookOutput {
}

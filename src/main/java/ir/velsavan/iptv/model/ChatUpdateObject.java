/*
 * Describes one change to a chat: the chat guid, whether it is new, edited or deleted, the chat
 * itself, and which parameters changed.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.ChatParamUpdateTimeObject;

import presenter.ListItem;

public class ChatUpdateObject extends ListItem {
    public long timestamp;

    public enum ChatUpdateAction {
        New,
        Edit,
        Delete
    }

    public String object_guid;
    public ChatUpdateAction action;
    public ChatObject chat;

    public ChatParamUpdateTimeObject.Params[] updated_parameters;
}

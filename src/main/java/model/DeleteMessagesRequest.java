/*
 * Holds a message id, a deletion type, and whether deletion applies to everyone.
 */
package model;

import ir.velsavan.iptv.model.DeleteMessagesInput;

public class DeleteMessagesRequest {
    public boolean forAll;
    public long messageId;
    public DeleteMessagesInput.DeleteMessagesType deleteType;
}

/*
 * Messages are RGHMessage from the messenger package; timestamp is a long, zero until the reply
 * sets it.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.RGHMessage;

import java.util.ArrayList;

/**
 * Reply of getMessagesByID: the messages asked for.
 */
public class GetMessagesByIdOutput {
    public ArrayList<RGHMessage> messages = new ArrayList<>();
    public long timestamp;
}

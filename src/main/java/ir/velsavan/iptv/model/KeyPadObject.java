/*
 * Holds button rows as a list of TL_keyboardButtonRow that starts empty, with no logic of its own.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.TL_keyboardButtonRow;

import java.util.ArrayList;

/**
 * A bot keyboard (under a message or in place of the chat keyboard): rows of buttons. Stored in
 * the database as its Gson text.
 */
public class KeyPadObject {
    public ArrayList<TL_keyboardButtonRow> rows = new ArrayList<>();
}

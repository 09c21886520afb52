/*
 * Holds only the bot list, which starts empty, so a reply that is never filled reads as no
 * suggestions instead of null.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * Answer of getSuggestedInlineBot: the inline bots offered in the message box; cached in the
 * preferences.
 */
public class GetSuggestedInlineBotOutput {
    public ArrayList<BotInfoObject> bots = new ArrayList<>();
}

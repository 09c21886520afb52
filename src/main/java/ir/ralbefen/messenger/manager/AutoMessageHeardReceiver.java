/*
 * Handles a broadcast that marks one chat as heard. It reads the chat guid, chat type, account
 * slot (default 0) and message id from the intent extras. It then tells this account's chat
 * manager that the chat was heard and asks MessengerManager2 to mark the chat seen with that
 * message id.
 */
package ir.ralbefen.messenger.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.velsavan.iptv.model.ChatObject;

public class AutoMessageHeardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String objectGuid = intent.getStringExtra("object_guid");
        String object_type = intent.getStringExtra("object_type");
        int account_num = intent.getIntExtra("account_num", 0);
        if (object_type == null) {
            return;
        }
        // valueOf accepts only an exact constant name; any other string throws
        // IllegalArgumentException before the guid and id checks run.
        ChatObject.ChatType objectType = ChatObject.ChatType.valueOf(object_type);
        long message_id = intent.getLongExtra("message_id", 0);
        // A missing message id reads as 0, so neither call below is made.
        if (objectGuid == null || message_id == 0) {
            return;
        }

        AccountChatManager.getInstance(account_num).onChatHeard(objectGuid, objectType);
        MessengerManager2.getInstance(account_num).markChatSeen(objectGuid, objectType, message_id);
    }
}

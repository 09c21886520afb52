/*
 * Handles a notification-dismiss broadcast for one account, taken from the "account" extra with
 * default 0. With an "objectGuid" extra, it marks that chat's notifications read in the database.
 * Otherwise, a non-null "summary" extra leads to the no-argument markNotificationsRead, and with
 * neither extra nothing happens.
 */
package ir.ralbefen.messenger.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;

public class NotificationDismissReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null) return;
        String objectGuid = intent.getStringExtra("objectGuid");
        int number = intent.getIntExtra("account", 0);
        if (objectGuid != null) {
            DatabaseHelper.getInstance(number).markNotificationsRead(objectGuid);
        } else {
            String summary = intent.getStringExtra("summary");
            if (summary != null) {
                DatabaseHelper.getInstance(number).markNotificationsRead();
            }
        }
    }
}

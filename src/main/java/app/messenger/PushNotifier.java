/*
 * Posts and cancels system notifications for one account, keeping one instance per account slot.
 * showEventNotification routes ordinary events to NotificationsController and shows live-start
 * events through this class's own showNotification. Both live start and stop broadcast a change to
 * live-list listeners. Notification ids come from the hash of the event id, which the cancel
 * methods also use, together with the per-profile id NotificationsController hands out.
 */
package app.messenger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import app.melvavio.main.R;

import notifications.NotificationsController;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.Link;
import ir.velsavan.iptv.model.PushNotificationObject;
import ir.velsavan.iptv.model.MelvavioNewEventObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;

import localization.StringResources;
import ir.jallavan.messenger.AndroidUtilities;
import ir.ralbefen.messenger.manager.AccountServices;

public class PushNotifier extends AccountServices {
    /**
     * messengerChannel is the channel every notification from showNotification is posted to;
     * melvavioEventChannel is passed as the group key for live-event notifications.
     */
    public static String melvavioEventChannel = "melvavioEvent";
    public static String messengerChannel = "messenger";
    public static String otherChannel = "other";

    private static final PushNotifier[] instances = new PushNotifier[3];

    /**
     * Lazy double-checked creation per account slot; num must lie in 0..2, or indexing the array
     * throws.
     */
    public static PushNotifier getInstance(int num) {
        PushNotifier localInstance = instances[num];
        if (localInstance == null) {
            synchronized (PushNotifier.class) {
                localInstance = instances[num];
                if (localInstance == null) {
                    instances[num] = localInstance = new PushNotifier(num);
                }
            }
        }
        return localInstance;
    }

    public PushNotifier(int num) {
        super(num);
    }

    public void cancelAll2() {
        ((NotificationManager) ApplicationLoader.applicationContext.getSystemService(
                Context.NOTIFICATION_SERVICE)).cancelAll();
    }



    public void cancel2(int deletableMsgId) {
        ((NotificationManager) ApplicationLoader.applicationContext.getSystemService(
                Context.NOTIFICATION_SERVICE)).cancel(deletableMsgId);
    }


    /**
     * Removes both the event's own notification, keyed by the hash of its id, and the profile's
     * notification. Events without an id return early, so notifications posted for them under a
     * generated id are not found here.
     */
    public void cancelEventNotification(MelvavioNewEventObject instaNewEventObject) {
        if (instaNewEventObject.id == null)
            return;
        NotificationManager mNotificationManager = (NotificationManager) ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(instaNewEventObject.id.hashCode());
        mNotificationManager.cancel(NotificationsController.getInstance(accountId).getProfileNotificationId(instaNewEventObject.profile_id));
    }

    public void cancelProfileNotification(String mid,String profileId) {
        if (mid == null)
            return;
        NotificationManager mNotificationManager = (NotificationManager) ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(mid.hashCode());
        mNotificationManager.cancel(NotificationsController.getInstance(accountId).getProfileNotificationId(profileId));
    }

    public void showEventNotification(MelvavioNewEventObject instaNewEventObject) {
        if (instaNewEventObject.model == null)
            return;
        Link link = new Link();
        link.type = Link.LinkTypeEnum.melvavioEvent;
        link.instaNewEventObject = instaNewEventObject;
        MelvavioProfileObject profile = AppMelvavioPreferences.getInstance(accountId).getProfile(instaNewEventObject.profile_id);
        MelvavioProfileObject profile2 = AppMelvavioPreferences.getInstance(accountId).getCurrentProfile();
        String shortText = "";
        // A username prefix is added only when the event belongs to a known profile other than the
        // current one, and only the live notification text uses it.
        if(profile!=null && profile2!=null && !profile2.id.equals(profile.id)){
            shortText = "["+profile.getUsername()+"] ";
        }
        boolean isLive = false;
        // Live start and stop both tell live lists to refresh; a stop event ends here without
        // showing anything.
        if (instaNewEventObject.model == MelvavioNewEventObject.NotifEnum.StartLive || instaNewEventObject.model == MelvavioNewEventObject.NotifEnum.StopLive) {
            isLive = true;
            try {
                // No home screen with a live list exists here: live lists learn it by notification.
                ir.jallavan.messenger.NotificationCenter.getInstance(accountId).postNotificationName(ir.jallavan.messenger.NotificationCenter.melvavioLivesChanged);
            } catch (Exception ignored) {
            }
            if (instaNewEventObject.model == MelvavioNewEventObject.NotifEnum.StopLive) {
                return;
            }
        }
        if (!isLive) {

            NotificationsController.getInstance(accountId).showNotification(
                    profile, StringResources.getString(R.string.MelvavioNameFarsi),
                    "" + instaNewEventObject.getText(),
                    link
                    , instaNewEventObject.id != null ? instaNewEventObject.id.hashCode() : AndroidUtilities.generateNotificationId()
                    , false
            );

        } else {
            showNotification(StringResources.getString(R.string.MelvavioNameFarsi)
                    , "\u061C"+shortText+ instaNewEventObject.getText()
                    , link
                    , instaNewEventObject.id != null ? instaNewEventObject.id.hashCode() :
                            AndroidUtilities.generateNotificationId()
                    , PushNotifier.melvavioEventChannel);
        }
    }


    /**
     * Builds and posts a high-priority notification that opens MainActivity with the title,
     * message and link packed into a PushNotificationObject; nothing is posted when msg is null or
     * empty.
     */
    public void showNotification(String title, String msg, Link link, int id, String channelId) {
        if (msg == null || msg.isEmpty())
            return;
        // The channel is always the messenger one; the channelId argument only sets the group.
        String CHANNEL_ID = messengerChannel + "";
        CharSequence CHANNEL_NAME = StringResources.getString(R.string.AppName);

        PushNotificationObject pushNotificationObject = new PushNotificationObject();
        pushNotificationObject.link = link;
        pushNotificationObject.msg = msg;
        pushNotificationObject.title = title;

        Intent intent = MainActivity.createIntent(ApplicationLoader.applicationContext, pushNotificationObject, accountId);

        // Using the notification id as request code keeps the PendingIntents of different
        // notifications from matching, so each tap delivers its own link.
        PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationLoader.applicationContext, id, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ApplicationLoader.applicationContext, CHANNEL_ID)
                        .setSmallIcon(R.drawable.melvavio_logo)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setContentIntent(pendingIntent)
                        .setGroup(channelId)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setShowWhen(true);

        NotificationManager notificationManager = (NotificationManager)
                ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8.0 and later need a channel before posting; it is registered under the same id
        // on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        // Auto-cancel dismisses the notification when tapped, and BigTextStyle shows the full
        // message when expanded.
        builder.setAutoCancel(true);
        builder.setShowWhen(true);
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg)
                .setBigContentTitle(title)
        );
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        notificationManager.notify(id, builder.build());


    }

}

/*
 * Posts each event as its own notification and keeps, per page, a running count that a silent
 * group-summary notification displays. Controllers are per account and created lazily.
 * showNotification first ensures the channel, then posts the event under the caller's id, then
 * bumps the page count under a lock and reposts the summary under the page's id. clearProfile only
 * drops the count, so the next event restarts the summary at 1.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

import app.melvavio.main.R;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.Link;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.PushNotificationObject;

/**
 * Per account, the system notifications of the photo network's events: each event is its own
 * notification, and the events of one page are grouped under a summary notification of that
 * page, whose id getProfileNotificationId gives (so showing the page's events clears both).
 */
public class NotificationsController {

    public static final String EVENT_CHANNEL = "melvavioEvent";

    /**
     * One slot per account index 0 to 2; any other account makes getInstance throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final NotificationsController[] instances = new NotificationsController[3];

    private final int account;
    /** How many events each page's summary notification stands for. */
    private final Map<String, Integer> eventsPerPage = new HashMap<>();

    private NotificationsController(int account) {
        this.account = account;
    }

    public static synchronized NotificationsController getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new NotificationsController(account);
        }
        return instances[account];
    }

    /** The id of a page's summary notification (the same for every call with that page). */
    public int getProfileNotificationId(String profileId) {
        // The account is part of the hashed string, so the same page under two accounts gets
        // different ids. A null profileId hashes as the text null.
        return ("melvavio-page:" + account + ":" + profileId).hashCode();
    }

    /**
     * Posts an event of a page (profile may be null: the page the account acts as) under id, and
     * updates the page's summary; silent posts it without sound.
     */
    public void showNotification(MelvavioProfileObject profile, String title, String text, Link link, int id, boolean silent) {
        Context context = ApplicationLoader.applicationContext;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one that already exists changes nothing, so
        // doing it on every post is enough to have it before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(EVENT_CHANNEL,
                    context.getString(R.string.MelvavioNameFarsi), NotificationManager.IMPORTANCE_HIGH));
        }
        String pageId = profile != null ? profile.id : null;
        // Null pages all share one group key, so events of the page the account acts as gather
        // under one summary.
        String group = "melvavio-page:" + pageId;
        PushNotificationObject push = new PushNotificationObject();
        push.title = title;
        push.msg = text;
        push.link = link;
        // The event id is the request code, so each event keeps its own PendingIntent and its own
        // push data instead of sharing one.
        PendingIntent intent = PendingIntent.getActivity(context, id,
                MainActivity.createIntent(context, push, account), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder event = new NotificationCompat.Builder(context, EVENT_CHANNEL)
                .setSmallIcon(R.drawable.melvavio_logo)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setGroup(group)
                .setAutoCancel(true)
                .setSilent(silent);
        manager.notify(id, event.build());

        int count;
        // HashMap allows the null key, so pageless events are counted too; the lock keeps
        // concurrent posts from losing an increment.
        synchronized (eventsPerPage) {
            Integer old = eventsPerPage.get(pageId);
            count = (old == null ? 0 : old) + 1;
            eventsPerPage.put(pageId, count);
        }
        // Only the event itself makes sound. The summary is reposted silently with the new count;
        // for example, the third event of a page shows 3.
        NotificationCompat.Builder summary = new NotificationCompat.Builder(context, EVENT_CHANNEL)
                .setSmallIcon(R.drawable.melvavio_logo)
                .setContentTitle(profile != null && profile.username != null ? profile.username : title)
                .setContentText(String.valueOf(count))
                .setNumber(count)
                .setGroup(group)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setSilent(true);
        manager.notify(getProfileNotificationId(pageId), summary.build());
    }

    /** Forgets a page's count once its summary notification is cleared. */
    public void clearProfile(String profileId) {
        synchronized (eventsPerPage) {
            eventsPerPage.remove(profileId);
        }
    }
}

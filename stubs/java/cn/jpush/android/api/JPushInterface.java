/* Stand-in for the JPush SDK (push server, not served here). The device side: registration id,
 * local notifications (kept in a list, shown through the NotificationManager at their broadcast
 * time), clearing notifications. The server side, for the stand-in backend and tests:
 * sendMessage / openNotification deliver a push on the main thread as the SDK's broadcast, sent
 * explicitly to each receiver the app's manifest declares (no intent filter needed). The app
 * context is the one last passed to any method here (init, onResume, getRegistrationID...). */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final String CHANNEL = "jpush_local";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<JPushLocalNotification> localNotifications = new ArrayList<JPushLocalNotification>();
    private static final List<Runnable> pendingShows = new ArrayList<Runnable>();
    private static final Set<Integer> shownIds = new HashSet<Integer>();
    private static Context appContext;
    private static int nextNotificationId = 1000;

    private static void remember(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** At each app start: local notifications live in memory, so none are left from before. */
    public static void init(Context context) {
        remember(context);
        localNotifications.clear();
        pendingShows.clear();
        shownIds.clear();
        getRegistrationID(context);
    }

    public static void onResume(Context context) {
        remember(context);
    }

    public static void onPause(Context context) {
        remember(context);
    }

    /** This install's id, made once and kept in the SDK's own preferences. */
    public static String getRegistrationID(Context context) {
        remember(context);
        SharedPreferences prefs = appContext.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("registrationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registrationId", id).apply();
        }
        return id;
    }

    public static void clearAllNotifications(Context context) {
        remember(context);
        for (Integer id : new ArrayList<Integer>(shownIds)) {
            clearNotificationById(context, id);
        }
    }

    public static void clearNotificationById(Context context, int notificationId) {
        remember(context);
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        shownIds.remove(notificationId);
    }

    public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
        remember(context);
        localNotifications.add(notification);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                pendingShows.remove(this);
                show((int) notification.getNotificationId(), notification.getTitle(), notification.getContent());
                Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
                intent.putExtra(EXTRA_TITLE, notification.getTitle());
                intent.putExtra(EXTRA_ALERT, notification.getContent());
                intent.putExtra(EXTRA_EXTRA, notification.getExtras() == null ? "{}" : notification.getExtras());
                intent.putExtra(EXTRA_NOTIFICATION_ID, (int) notification.getNotificationId());
                deliver(intent);
            }
        };
        pendingShows.add(show);
        MAIN.postDelayed(show, Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis()));
    }

    /** Removes every local notification: the scheduled ones and those already shown. */
    public static void clearLocalNotifications(Context context) {
        remember(context);
        for (Runnable show : pendingShows) {
            MAIN.removeCallbacks(show);
        }
        pendingShows.clear();
        for (JPushLocalNotification notification : localNotifications) {
            clearNotificationById(context, (int) notification.getNotificationId());
        }
        localNotifications.clear();
    }

    /** For tests: the local notifications added and not cleared (scheduled or shown). */
    public static List<JPushLocalNotification> getLocalNotifications() {
        return new ArrayList<JPushLocalNotification>(localNotifications);
    }

    /** Server side: a custom message; extras is the JSON the receiver reads under EXTRA_EXTRA. */
    public static void sendMessage(String title, String extras) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_EXTRA, extras);
        deliver(intent);
    }

    /** Server side: the user opened a pushed notification with this alert text and extras JSON. */
    public static void openNotification(String alert, String extras) {
        Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
        intent.putExtra(EXTRA_ALERT, alert);
        intent.putExtra(EXTRA_EXTRA, extras == null ? "{}" : extras);
        intent.putExtra(EXTRA_NOTIFICATION_ID, nextNotificationId++);
        deliver(intent);
    }

    private static void deliver(final Intent intent) {
        if (appContext == null) {
            throw new IllegalStateException("JPushInterface has no context yet (init not called)");
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ActivityInfo[] receivers;
                try {
                    receivers = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                            PackageManager.GET_RECEIVERS).receivers;
                } catch (PackageManager.NameNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                if (receivers == null) {
                    return;
                }
                for (ActivityInfo receiver : receivers) {
                    Intent explicit = new Intent(intent);
                    explicit.setComponent(new ComponentName(appContext.getPackageName(), receiver.name));
                    appContext.sendBroadcast(explicit);
                }
            }
        });
    }

    private static void show(int id, String title, String content) {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(appContext, CHANNEL);
        } else {
            builder = new Notification.Builder(appContext);
        }
        int icon = appContext.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(content).setAutoCancel(true);
        manager.notify(id, builder.build());
        shownIds.add(id);
    }
}

/*
 * Repeats a low-voltage push alert. start stores the incoming push data, cancels pending work and
 * local notifications, and begins a cycle driven by voltageAlertCount. The two Runnables only post
 * messages, and the Handler does the work. arg1 0 schedules a local notification five minutes
 * ahead; arg1 1 checks the status and either plays a sound or clears the original push. All state
 * is static, so a new start replaces the data of any cycle in progress.
 */
package com.rendania.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.rendania.app.AppContext;
import com.mh.library.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VoltageAlarmNotifier {
    private static Bundle notificationExtras;
    private static String notificationContent;
    private static String notificationStatus;

    public static void start(Bundle extras, String notifContent, String notifStatus) {
        notificationExtras = extras;
        notificationContent = notifContent;
        notificationStatus = notifStatus;
        alarmHandler.removeCallbacks(firstAlarmTask);
        alarmHandler.removeCallbacks(checkAlarmTask);
        JPushInterface.clearLocalNotifications(AppContext.context);
        // Resetting and then incrementing leaves the count at 1, the value the first alarm step
        // expects.
        AppContext.voltageAlertCount = 0;
        AppContext.voltageAlertCount++;
        alarmHandler.postDelayed(firstAlarmTask, 1000);
    }

    static Runnable checkAlarmTask = new Runnable() {
        @Override
        public void run() {
            Message message = alarmHandler.obtainMessage();
            message.arg1 = 1;
            alarmHandler.sendMessage(message);
        }
    };

    static Runnable firstAlarmTask = new Runnable() {
        @Override
        public void run() {
            Message message = alarmHandler.obtainMessage();
            message.arg1 = 0;
            alarmHandler.sendMessage(message);
        }
    };

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that first
     * initializes this class.
     */
    static Handler alarmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("voltageStatusHandle", String.valueOf(notificationExtras) + notificationContent + notificationStatus);
            if (msg.arg1 == 0) {
                // Worked cycle: at 1 s the count goes from 1 to 2 and another alarm step is posted
                // for 301 s. At 301 s the count goes from 2 to 3 and no further alarm step is
                // posted. Each of the two steps also posts a check 300 s later, giving two local
                // notifications and two checks.
                if (AppContext.voltageAlertCount != 0 && AppContext.voltageAlertCount < 3) {
                    JPushLocalNotification lowPowerNotif = new JPushLocalNotification();
                    lowPowerNotif.setBuilderId(0);
                    lowPowerNotif.setContent(notificationContent);
                    lowPowerNotif.setTitle(notificationExtras.getString(JPushInterface.EXTRA_TITLE));
                    lowPowerNotif.setNotificationId(1);
                    lowPowerNotif.setBroadcastTime(System.currentTimeMillis() + 300 * 1000);

                    alarmHandler.postDelayed(checkAlarmTask, 300 * 1000);
                    Map<String, String> localExtras = new HashMap<String, String>();
                    localExtras.put("name", "低电压提醒");
                    localExtras.put("rendania", "重要事情说三遍");
                    lowPowerNotif.setExtras(new JSONObject(localExtras).toString());
                    JPushInterface.addLocalNotification(AppContext.context, lowPowerNotif);
                    if (AppContext.voltageAlertCount == 2) {
                        AppContext.voltageAlertCount++;
                    } else {
                        AppContext.voltageAlertCount++;
                        alarmHandler.postDelayed(firstAlarmTask, 300 * 1000);
                    }
                }
            } else if (msg.arg1 == 1) {
                if (AppContext.voltageAlertCount != 0) {
                    handleVoltageStatus(notificationExtras, notificationContent, notificationStatus);
                    // The second check sees 3 and resets the count to 0, which ends the cycle.
                    if (AppContext.voltageAlertCount == 3) {
                        AppContext.voltageAlertCount = 0;
                    }
                }
            }
        }
    };

    private static void handleVoltageStatus(Bundle notificationExtras, String notificationContent, String notificationStatus) {
        // Any status other than "0" plays sound key 23; status "0" removes the original push by
        // its notification id.
        if (!StringUtil.isEqual(notificationStatus, "0")) {
            AppContext.getSoundManager().playSound(23);
        } else {
            clearNotification(notificationExtras.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
        }
    }

    private static void clearNotification(int notificationId) {
        JPushInterface.clearNotificationById(AppContext.context, notificationId);
    }
}

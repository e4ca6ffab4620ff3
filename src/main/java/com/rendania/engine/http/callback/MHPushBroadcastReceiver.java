/*
 * Handles JPush broadcasts. Opened notifications route the user to a screen, and custom messages
 * update the shared car status in AppContext and decide whether an alarm sound plays or the JPush
 * notification is removed. onReceive dispatches on the intent action and passes custom messages to
 * handleCustomMessage. That method parses the "message" field into a PushMessage and branches on
 * its sub type as the main id and its sub item type as the secondary id. Alarm cases go through
 * showAlarmNotification with a voice flag looked up in AppContext.voiceStatusList, and silent
 * cases call cancelNotification. Except for the alarm group and tyre messages, which return early,
 * a parsed message ends by broadcasting RefreshCarExceptTyreStatus.
 */
package com.rendania.engine.http.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.rendania.app.AppContext;
import com.rendania.api.VoltageAlarmNotifier;
import com.rendania.ui.GuideActivity;
import com.rendania.ui.InfoActivity;
import com.rendania.ui.Login;
import com.rendania.ui.MainActivity;
import com.mh.library.bean.PushMessage;
import com.mh.library.bean.VoiceStatus;
import com.mh.library.network.JsonParser;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MHPushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.debug("MHPushBroadcastReceiver", "接收 通知");
            String contentStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
            if ("{}".equals(contentStr)) {
                String title = bundle.getString(JPushInterface.EXTRA_ALERT);
            }
            if (contentStr.length() == 2) {
                String title = bundle.getString(JPushInterface.EXTRA_ALERT);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // Clears every JPush notification of the app, not only the one tapped, before choosing
            // a screen.
            JPushInterface.clearAllNotifications(context);
            String msgStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // Extras of exactly "{}" are treated as a push with no custom fields. The alert text
            // is then stored as AppContext.deviceId, and the user goes to MainActivity if the app
            // is in the foreground, or to Login otherwise.
            if (msgStr.length() == 2 && "{}".equals(msgStr)) {
                AppContext.deviceId = bundle.getString(JPushInterface.EXTRA_ALERT);
                if (AppContext.foreground) {
                    Intent screenIntent = new Intent(context, MainActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an
                    // Activity. CLEAR_TOP brings an existing instance of the target to the top by
                    // finishing the activities above it.
                    screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(screenIntent);
                } else {
                    Intent screenIntent = new Intent(context, Login.class);
                    screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(screenIntent);
                }
            } else {
                // With custom fields, a foreground app opens InfoActivity only when carState is 0
                // and otherwise stays where it is. A background app goes to GuideActivity, and the
                // main screen opens InfoActivity once it is reached (hasNewInfo).
                if (AppContext.foreground) {
                    if (AppContext.carState == 0) {
                        Intent screenIntent = new Intent(context, InfoActivity.class);
                        screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(screenIntent);
                    }
                } else {
                    AppContext.hasNewInfo = true;
                    Intent screenIntent = new Intent(context, GuideActivity.class);
                    screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(screenIntent);
                }
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // Custom messages whose extras are empty are only logged and are never parsed, so no
            // status changes and no refresh broadcast is sent.
            if (StringUtil.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                LogUtils.warn("MHPushBroadcastReceiver", "自定义消息内容是空的");
            } else {
                handleCustomMessage(bundle, context);
            }
        }
    }

    /**
     * Any flag other than "0" plays the sound, including the empty string left when no voice
     * setting matched. Flag "0" instead removes the JPush notification, using the id from the
     * bundle rather than soundId.
     */
    private void showAlarmNotification(Bundle bundle, String alert, String voiceFlag, int soundId) {
        if (!StringUtil.isEqual(voiceFlag, "0")) {
            AppContext.getSoundManager().playSound(soundId);
        } else {
            cancelNotification(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
        }
    }

    /**
     * Removes one JPush notification by id. The callers read the id with Bundle.getInt, which
     * yields 0 when EXTRA_NOTIFICATION_ID is absent.
     */
    private void cancelNotification(int notificationId) {
        JPushInterface.clearNotificationById(AppContext.context, notificationId);
    }

    private void handleCustomMessage(Bundle bundle, Context context) {
        String extraContent = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            // The extras JSON must hold a "message" string. Malformed JSON or a missing key throws
            // JSONException, which is caught at the end and only printed, so no status change and
            // no refresh broadcast happen.
            JSONObject json = new JSONObject(extraContent);
            String messageStr = json.getString("message");
            LogUtils.debug("MHPushBroadcastReceiver", "自定义消息内容：" + messageStr);
            PushMessage pushMessage = JsonParser.parse(messageStr, PushMessage.class);
            // Only type "1" is acted on, and any other type goes straight to the refresh
            // broadcast.
            if (StringUtil.isEqual(pushMessage.getType(), "1")) {
                String typeId = pushMessage.getSubType();//主要ID
                String subType = pushMessage.getSubItemType();//次要ID
                String content = pushMessage.getContent();
                int soundId;
                if (!StringUtil.isEmpty(subType)) {
                    // The sound id is the two ids' text joined and then parsed. For example,
                    // typeId "8" with subType "2" gives "82", which is 82, while typeId "23" with
                    // no subType gives 23. A non-numeric id throws NumberFormatException, which
                    // the JSONException handler does not catch.
                    soundId = Integer.parseInt(typeId + subType);
                } else {
                    soundId = Integer.parseInt(typeId);
                }

                // 语音标志
                String voiceFlag = "";
                // An entry matches when its type id equals typeId and its sub type is either "-1",
                // which matches any subType, or exactly subType. The list is scanned to the end
                // without a break, so the last matching entry wins, and with no match the flag
                // stays empty.
                for (VoiceStatus voiceStatus : AppContext.voiceStatusList) {
                    if (StringUtil.isEqual(voiceStatus.getTypeId(), typeId)) {
                        if (StringUtil.isEqual(voiceStatus.getSubType(), "-1")) {
                            voiceFlag = voiceStatus.getVoiceFlag();
                        } else if (StringUtil.isEqual(voiceStatus.getSubType(), subType)) {
                            voiceFlag = voiceStatus.getVoiceFlag();
                        }
                    }
                }

                // Plain alarm group: these types only run the alarm path, and typeId "23" is also
                // handed to VoltageAlarmNotifier with the content and flag. The return skips the
                // RefreshCarExceptTyreStatus broadcast, since this branch changes no field of
                // carStatusMessage.
                if (StringUtil.isEqual(typeId, "1") || StringUtil.isEqual(typeId, "3")
                    || StringUtil.isEqual(typeId, "9") || StringUtil.isEqual(typeId, "10")
                    || StringUtil.isEqual(typeId, "11") || StringUtil.isEqual(typeId, "12")
                    || StringUtil.isEqual(typeId, "13") || StringUtil.isEqual(typeId, "22")
                    || StringUtil.isEqual(typeId, "23") || StringUtil.isEqual(typeId, "24")
                    || StringUtil.isEqual(typeId, "27")
                ) {
                    if(StringUtil.isEqual(typeId, "23")){
                        VoltageAlarmNotifier.start(bundle,content,voiceFlag);
                    }
                    
                    LogUtils.debug("低电压提醒", bundle+content+voiceFlag);
                    showAlarmNotification(bundle, content, voiceFlag, soundId);
                    return;
                } else if (StringUtil.isEqual(typeId, "0")) {
                    // Type 0 removes the notification and records the trunk state from sub type
                    // "0" or "1". Any other sub type leaves the trunk unchanged.
                    cancelNotification(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

                    if (StringUtil.isEqual(subType, "0")) {
                        AppContext.carStatusMessage.setTrunk("0");
                    } else if (StringUtil.isEqual(subType, "1")) {
                        AppContext.carStatusMessage.setTrunk("1");
                    }
                } else if (StringUtil.isEqual(typeId, "8") || StringUtil.isEqual(typeId, "16")) {
                    // Type 8 only runs the alarm path and changes no status, while type 16 updates
                    // door state and removes the notification.
                    if (StringUtil.isEqual(typeId, "8")) {
                        showAlarmNotification(bundle, content, voiceFlag, soundId);
                    } else {

                        cancelNotification(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

                        // Sub types 0 to 3 set the left front, right front, left back and right
                        // back doors to "1". Sub types 4 to 7 set the same doors, in the same
                        // order, to "0". Any other sub type changes nothing.
                        if (StringUtil.isEqual(subType, "0")) {
                            AppContext.carStatusMessage.setLeftFrontDoor("1");
                        } else if (StringUtil.isEqual(subType, "1")) {
                            AppContext.carStatusMessage.setRightFrontDoor("1");
                        } else if (StringUtil.isEqual(subType, "2")) {
                            AppContext.carStatusMessage.setLeftBackDoor("1");
                        } else if (StringUtil.isEqual(subType, "3")) {
                            AppContext.carStatusMessage.setRightBackDoor("1");
                        } else if (StringUtil.isEqual(subType, "4")) {
                            AppContext.carStatusMessage.setLeftFrontDoor("0");
                        } else if (StringUtil.isEqual(subType, "5")) {
                            AppContext.carStatusMessage.setRightFrontDoor("0");
                        } else if (StringUtil.isEqual(subType, "6")) {
                            AppContext.carStatusMessage.setLeftBackDoor("0");
                        } else if (StringUtil.isEqual(subType, "7")) {
                            AppContext.carStatusMessage.setRightBackDoor("0");
                        }
                    }
                } else if (StringUtil.isEqual(typeId, "15")) {///胎压
                    // Sub types 0 to 3 set a tyre to "0" and remove the notification. Sub types 4
                    // to 7 set the same tyre order to "1" and run the alarm path first.
                    if (StringUtil.isEqual(subType, "0")) {
                        AppContext.carStatusMessage.setLeftFrontTyre("0");
                        cancelNotification(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

                    } else if (StringUtil.isEqual(subType, "1")) {
                        AppContext.carStatusMessage.setRightFrontTyre("0");
                        cancelNotification(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

                    } else if (StringUtil.isEqual(subType, "2")) {
                        AppContext.carStatusMessage.setLeftBackTyre("0");
                        cancelNotification(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

                    } else if (StringUtil.isEqual(subType, "3")) {
                        AppContext.carStatusMessage.setRightBackTyre("0");
                        cancelNotification(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

                    } else if (StringUtil.isEqual(subType, "4")) {
                        showAlarmNotification(bundle, content, voiceFlag, soundId);
                        AppContext.carStatusMessage.setLeftFrontTyre("1");
                    } else if (StringUtil.isEqual(subType, "5")) {
                        showAlarmNotification(bundle, content, voiceFlag, soundId);
                        AppContext.carStatusMessage.setRightFrontTyre("1");
                    } else if (StringUtil.isEqual(subType, "6")) {
                        showAlarmNotification(bundle, content, voiceFlag, soundId);
                        AppContext.carStatusMessage.setLeftBackTyre("1");
                    } else if (StringUtil.isEqual(subType, "7")) {
                        showAlarmNotification(bundle, content, voiceFlag, soundId);
                        AppContext.carStatusMessage.setRightBackTyre("1");
                    }
                    // Sent for every type 15 message, even one with an unknown sub type. The
                    // return then skips the non-tyre refresh.
                    context.sendBroadcast(new Intent("RefreshCarTyreStatus"));
                    return;
                } else if (StringUtil.isEqual(typeId, "17")) {
                    // The defence state is set to "1" before the alarm path. If the trunk or any
                    // door is still recorded as "1", QueryCarStatus is broadcast, and windows and
                    // lights are not part of that check.
                    AppContext.carStatusMessage.setIsInDefend("1");

                    showAlarmNotification(bundle, content, voiceFlag, soundId);
                    if (StringUtil.isEqual("1", AppContext.carStatusMessage.getTrunk()) ||
                        StringUtil.isEqual("1", AppContext.carStatusMessage.getLeftFrontDoor()) ||
                        StringUtil.isEqual("1", AppContext.carStatusMessage.getRightFrontDoor()) ||
                        StringUtil.isEqual("1", AppContext.carStatusMessage.getLeftBackDoor()) ||
                        StringUtil.isEqual("1", AppContext.carStatusMessage.getRightBackDoor())) {
                        context.sendBroadcast(new Intent("QueryCarStatus"));
                    }
                } else if (StringUtil.isEqual(typeId, "18")) {///撤防提醒
                    AppContext.carStatusMessage.setIsInDefend("0");
                    showAlarmNotification(bundle, content, voiceFlag, soundId);
                } else if (StringUtil.isEqual(typeId, "19")) {///点火
                    AppContext.carStatusMessage.setEngine("1");
                    cancelNotification(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));///点火提示 推送类型
                } else if (StringUtil.isEqual(typeId, "20")) {///熄火
                    // Unlike type 44, which only sets the engine to "0", type 20 also clears
                    // AppContext.online.
                    AppContext.online = false;
                    AppContext.carStatusMessage.setEngine("0");
                    cancelNotification(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));///熄火提示 推送类型
                } else if (StringUtil.isEqual(typeId, "25")) {///车窗
                    // Same sub type layout as the doors: 0 to 3 set a window to "1", and 4 to 7
                    // set the same window order to "0".
                    if (StringUtil.isEqual(subType, "0")) {
                        AppContext.carStatusMessage.setLeftFrontWin("1");
                    } else if (StringUtil.isEqual(subType, "1")) {
                        AppContext.carStatusMessage.setRightFrontWin("1");
                    } else if (StringUtil.isEqual(subType, "2")) {
                        AppContext.carStatusMessage.setLeftBackWin("1");
                    } else if (StringUtil.isEqual(subType, "3")) {
                        AppContext.carStatusMessage.setRightBackWin("1");
                    } else if (StringUtil.isEqual(subType, "4")) {
                        AppContext.carStatusMessage.setLeftFrontWin("0");
                    } else if (StringUtil.isEqual(subType, "5")) {
                        AppContext.carStatusMessage.setRightFrontWin("0");
                    } else if (StringUtil.isEqual(subType, "6")) {
                        AppContext.carStatusMessage.setLeftBackWin("0");
                    } else if (StringUtil.isEqual(subType, "7")) {
                        AppContext.carStatusMessage.setRightBackWin("0");
                    }

                    // The alarm path runs only when the defence state is "2". Any other value,
                    // including the "1" and "0" set by types 17 and 18, removes the notification
                    // instead.
                    if (StringUtil.isEqual(AppContext.carStatusMessage.getIsInDefend(), "2")) {
                        showAlarmNotification(bundle, content, voiceFlag, soundId);
                    } else {
                        cancelNotification(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
                    }
                } else if (StringUtil.isEqual(typeId, "29")) {///灯
                    // Types 29 and 30 remove the notification first, then store sub type "0" or
                    // "1" as the small light or lock state. Other sub types leave the state as it
                    // was.
                    cancelNotification(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

                    if (StringUtil.isEqual(subType, "0")) {
                        AppContext.carStatusMessage.setSmallLight("0");
                    } else if (StringUtil.isEqual(subType, "1")) {
                        AppContext.carStatusMessage.setSmallLight("1");

                    }
                } else if (StringUtil.isEqual(typeId, "30")) {
                    cancelNotification(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

                    if (StringUtil.isEqual(subType, "0")) {
                        AppContext.carStatusMessage.setLock("0");
                    } else if (StringUtil.isEqual(subType, "1")) {
                        AppContext.carStatusMessage.setLock("1");
                    }
                } else if (StringUtil.isEqual(typeId, "42")) {
                    // Types 42 to 45 all run the alarm path, and 42 and 44 also set the engine to
                    // "1" and "0".
                    AppContext.carStatusMessage.setEngine("1");
                    showAlarmNotification(bundle, content, voiceFlag, soundId);
                } else if (StringUtil.isEqual(typeId, "43")) {
                    showAlarmNotification(bundle, content, voiceFlag, soundId);
                } else if (StringUtil.isEqual(typeId, "44")) {
                    AppContext.carStatusMessage.setEngine("0");
                    showAlarmNotification(bundle, content, voiceFlag, soundId);
                } else if (StringUtil.isEqual(typeId, "45")) {
                    showAlarmNotification(bundle, content, voiceFlag, soundId);
                } else if (StringUtil.isEqual(typeId, "77")) {
                    // Type 77 broadcasts pinSetSuccess only when the content is exactly "ff01".
                    // Type 78 broadcasts bleSetNameSuccess whatever its content.
                    if (StringUtil.isEqual(content, "ff01")) {
                        context.sendBroadcast(new Intent("pinSetSuccess"));
                    }
                } else if (StringUtil.isEqual(typeId, "78")) {
                    context.sendBroadcast(new Intent("bleSetNameSuccess"));
                }
            }
            // Reached by every parsed message except the alarm group and type 15. This includes
            // types other than "1" and type ids that match no branch.
            context.sendBroadcast(new Intent("RefreshCarExceptTyreStatus"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

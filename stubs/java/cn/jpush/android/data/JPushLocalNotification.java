/* Stand-in for the JPush SDK (push server, not served here): a notification the app schedules on
 * the device itself; JPushInterface.addLocalNotification keeps it and shows it at its broadcast
 * time (ms since the epoch). */
package cn.jpush.android.data;

public class JPushLocalNotification {
    private long notificationId;
    private long broadcastTime;
    private String title;
    private String content;
    private String extras;

    /** The stand-in shows every notification in one style: the builder is not kept. */
    public void setBuilderId(long builderId) {
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}

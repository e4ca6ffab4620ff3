/*
 * Drives the timed-start screens for the signed-in user's car. TimeFiringActivity lists the
 * schedules, BespokeFiringActivity adds or edits a weekly one, and BoningFiringActivity sets a
 * one-off delayed start. serverSave seeds schedules straight through the API, and serverFirings
 * reads back the car's "firings" list in Backend. That lets a test compare the screens with the
 * server, and remove an entry so the next request for it is refused. In these tests a schedule
 * with empty weeks is the temporary start shown in the top row, while the others fill the list.
 * pick turns wheels through NumberPicker's internal setter so their change listeners run.
 */
package com.rendania.firing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mh.library.bean.BespokeFiring;
import com.mh.library.network.ControlParams;
import com.mh.library.util.TimeUtils;
import com.rendania.app.AppContext;
import com.rendania.ui.BespokeFiringActivity;
import com.rendania.ui.BoningFiringActivity;
import com.rendania.ui.R;
import com.rendania.ui.TimeFiringActivity;
import com.rendania.view.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import standin.backend.Backend;

import static com.rendania.TestSupport.IMEI;
import static com.rendania.TestSupport.PASSWORD;
import static com.rendania.TestSupport.USER;
import static com.rendania.TestSupport.api;
import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.idle;
import static com.rendania.TestSupport.launch;
import static com.rendania.TestSupport.loadCar;
import static com.rendania.TestSupport.logIn;
import static com.rendania.TestSupport.serviceTerm;
import static com.rendania.TestSupport.setUp;
import static com.rendania.TestSupport.text;
import static com.rendania.TestSupport.toast;
import static com.rendania.TestSupport.userWithCar;
import static com.rendania.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, jobs 2-6: the timed starts of the chosen car. */
@RunWith(RobolectricTestRunner.class)
public class TimedStartTest {

    @Before
    public void before() {
        setUp();
        serviceTerm(userWithCar());
        signIn(USER);
    }

    /** Logs in through the app's own request and holds the user's car, as MainActivity does. */
    static void signIn(String user) {
        logIn(user, PASSWORD, "");
        // Logging in alone is not enough: loadCar must follow so the car is held before any
        // timed-start screen opens.
        loadCar();
    }

    /** Saves a timed start on the server as another phone would; returns its id. */
    private static String serverSave(String id, long millis, String weeks, String switchFlag, String type) {
        // millis is the time of day in milliseconds; for example, 27000000 is 7.5 hours, or 07:30.
        // weeks lists days from 1 (Monday) to 7, separated by commas. switchFlag "1" means on. In
        // the list, type "1" shows as a repeating start and "0" as a single one. Passing "" as the
        // id creates a new schedule, and the new id is returned.
        return new com.google.gson.JsonParser().parse(api("vehicleControl/vehicleTimeStart", "token", ControlParams.token,
                "vehicleHWId", IMEI, "id", id, "milliSecond", "" + millis, "weeks", weeks,
                "switchFlag", switchFlag, "type", type)).getAsJsonObject().get("id").getAsString();
    }

    private static JsonArray serverFirings() {
        // This is the list Backend holds for the car, so removing or adding entries here changes
        // what later requests find.
        return Backend.state().carByDevice(IMEI).list("firings");
    }

    private static JsonObject serverFiring(String id) {
        for (JsonElement firing : serverFirings()) {
            if (firing.getAsJsonObject().get("id").getAsString().equals(id)) {
                return firing.getAsJsonObject();
            }
        }
        // null means the schedule no longer exists on the server, which the delete checks rely on.
        return null;
    }

    private static View row(final TimeFiringActivity screen, final int position) {
        final ListView list = (ListView) screen.findViewById(R.id.lv_bespoke_firing);
        // getChildAt indexes the rows laid out so far, so this waits until the row at position
        // exists.
        waitUntil("row " + position, () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static TimeFiringActivity openList(final int rows) {
        final TimeFiringActivity screen = launch(TimeFiringActivity.class);
        // The screen counts as loaded when the list has the expected rows and the cached schedules
        // match the server's count. The temporary start is counted only in the second figure:
        // three saved schedules with one temporary give 2 rows.
        waitUntil("the list", () -> ((ListView) screen.findViewById(R.id.lv_bespoke_firing)).getCount() == rows
                && AppContext.bespokeFiringList.size() == serverFirings().size());
        // Pending main-thread work runs so the rows are fully bound before the test reads them.
        idle();
        return screen;
    }

    /** Turns a wheel as a finger would, so its change listener runs. */
    private static void pick(View root, int wheelId, int value) throws Exception {
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        // Passing true makes setValueInternal notify the change listener, as a touch does;
        // NumberPicker.setValue does not.
        set.invoke(root.findViewById(wheelId), value, true);
    }

    private static int wheel(View root, int wheelId) {
        return ((NumberPicker) root.findViewById(wheelId)).getValue();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listShowsTheServersSchedules() {
        final TimeFiringActivity empty = openList(0);
        waitUntil("the empty answer", () -> empty.findViewById(R.id.activity_boning_firing_tv_time).getVisibility() == View.GONE);
        assertEquals("点击添加临时启动", text(empty.getWindow().getDecorView(), R.id.activity_boning_firing_tv_start_time));
        assertEquals(View.GONE, empty.findViewById(R.id.tv_bespoke_firing).getVisibility());

        // The first save is 07:30 on Monday and Wednesday, switched off and run once. The second
        // is 21:05 every day (75900000 ms), on and repeating. The third is a temporary start 90
        // minutes out.
        serverSave("", 27000000L, "1,3", "0", "0");
        serverSave("", 75900000L, "1,2,3,4,5,6,7", "1", "1");
        String temporary = serverSave("", 90 * 60000L, "", "1", "0");
        TimeFiringActivity screen = openList(2);

        View first = row(screen, 0);
        assertEquals("07:30", text(first, R.id.bespoke_firing_item_tv_time1));
        // Selected days are shown in order, with the 周 prefix only before the first day.
        assertEquals("周一 三 ", text(first, R.id.bespoke_firing_item_tv_week));
        assertEquals("未开启", text(first, R.id.bespoke_firing_item_tv_time3));
        assertEquals("启动一次", text(first, R.id.bespoke_firing_item_tv_type));
        assertFalse(((SwitchButton) first.findViewById(R.id.bespoke_firing_item_sb)).isChecked());
        View second = row(screen, 1);
        assertEquals("21:05", text(second, R.id.bespoke_firing_item_tv_time1));
        // All seven days are shown as one label instead of a day list.
        assertEquals("一周", text(second, R.id.bespoke_firing_item_tv_week));
        assertTrue(text(second, R.id.bespoke_firing_item_tv_time3).endsWith("后启动"));
        assertEquals("重复启动", text(second, R.id.bespoke_firing_item_tv_type));
        assertTrue(((SwitchButton) second.findViewById(R.id.bespoke_firing_item_sb)).isChecked());

        // The server's startTime is split on ':' and padded to two digits, so "7:5" would match a
        // label of "07:05".
        String[] start = serverFiring(temporary).get("startTime").getAsString().split(":");
        assertEquals(String.format("%02d:%02d", Integer.parseInt(start[0]), Integer.parseInt(start[1])),
                text(screen.getWindow().getDecorView(), R.id.activity_boning_firing_tv_time));
        // The pattern allows 1h28 to 1h30 remaining, since time passes between saving the
        // 90-minute start and rendering it.
        assertTrue(text(screen.getWindow().getDecorView(), R.id.activity_boning_firing_tv_start_time).matches("1小时(2[89]|30)分钟后启动"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_bespoke_firing).getVisibility());
    }

    @Test
    public void switchTurnsAWeeklyScheduleOffAndOn() {
        final String id = serverSave("", 27000000L, "1,3", "1", "1");
        final TimeFiringActivity screen = openList(1);

        // The schedule was saved with switchFlag "1", so this click turns it off.
        row(screen, 0).findViewById(R.id.bespoke_firing_item_sb).performClick();
        waitUntil("switched off", () -> "设置成功".equals(toast()));
        assertEquals("0", serverFiring(id).get("switchFlag").getAsString());
        assertEquals("未开启", text(row(screen, 0), R.id.bespoke_firing_item_tv_time3));

        // A refused update puts the switch back, and the next toggle is sent again.
        JsonObject firing = serverFiring(id);
        // Taking the entry off the server makes the next update fail; the same object is kept so
        // it can be put back with its id.
        serverFirings().remove(firing);
        row(screen, 0).findViewById(R.id.bespoke_firing_item_sb).performClick();
        // The progress dialog closing marks the end of the refused request.
        waitUntil("the refusal", () -> !latestDialog().isShowing());
        waitUntil("the switch back off", () -> !((SwitchButton) row(screen, 0).findViewById(R.id.bespoke_firing_item_sb)).isChecked());
        // The same object goes back, so the retry finds the schedule under its old id.
        serverFirings().add(firing);
        row(screen, 0).findViewById(R.id.bespoke_firing_item_sb).performClick();
        waitUntil("switched on", () -> "1".equals(serverFiring(id).get("switchFlag").getAsString()));
        waitUntil("the countdown", () -> text(row(screen, 0), R.id.bespoke_firing_item_tv_time3).endsWith("后启动"));
    }

    @Test
    public void longPressDeletesASchedule() {
        serverSave("", 27000000L, "1,3", "1", "1");
        // 30000000 ms is 8 h 20 min, which the delete prompt shows as "8:20" with no leading zero.
        String weekly = serverSave("", 30000000L, "5", "1", "1");
        serverSave("", 600000L, "", "1", "0");
        final TimeFiringActivity screen = openList(2);
        ListView list = (ListView) screen.findViewById(R.id.lv_bespoke_firing);

        // The long-click listener is called directly on row 1, which the prompt below shows is the
        // 8:20 schedule.
        list.getOnItemLongClickListener().onItemLongClick(list, row(screen, 1), 1, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除8:20的定时启动", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("deleted", () -> "删除成功".equals(toast()));
        assertNull(serverFiring(weekly));
        // The adapter drops the deleted row without the screen being reopened.
        assertEquals(1, list.getAdapter().getCount());

        // A long press on the top row deletes the temporary start, which leaves one schedule on
        // the server.
        screen.findViewById(R.id.activity_time_firing_ll_set_boning).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("temporary start deleted", () -> serverFirings().size() == 1);
        waitUntil("the top row", () -> "点击添加临时启动".equals(text(screen.getWindow().getDecorView(), R.id.activity_boning_firing_tv_start_time)));

        // Emptying the server list makes the last row's delete fail.
        serverFirings().remove(0);
        list.getOnItemLongClickListener().onItemLongClick(list, row(screen, 0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("refused", () -> "删除失败".equals(toast()));
    }

    @Test
    public void addAWeeklySchedule() throws Exception {
        // The list screen is built as a controller so it can be paused and resumed later to reload
        // its rows.
        ActivityController<TimeFiringActivity> list = Robolectric.buildActivity(TimeFiringActivity.class).setup();
        click(list.get(), R.id.activity_boning_firing_tv_add_bespoke_firing_time);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        BespokeFiringActivity screen = launch(BespokeFiringActivity.class, intent);
        View root = screen.getWindow().getDecorView();
        // The week label starts on today's day. The Chinese weekday name is turned into the 周
        // form, so "星期一" becomes "周一 ".
        String today = new SimpleDateFormat("EEEE", Locale.CHINA).format(Calendar.getInstance().getTime());
        assertEquals(today.replace("星期", "周") + " ", text(root, R.id.tv_bospoke_firing_week));

        // The hour is two hours ahead and wraps past midnight. The first wheel gets hour / 12 and
        // the second hour % 12; for example, hour 23 gives 1 and 11.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        pick(root, R.id.lib_options1, hour / 12);
        pick(root, R.id.lib_options2, hour % 12);
        pick(root, R.id.lib_options3, 15);
        chooseDays(screen, 1, 3);
        assertEquals("周一 周三 ", text(root, R.id.tv_bospoke_firing_week));
        click(screen, R.id.tv_title_right);
        waitUntil("saved", () -> "保存成功".equals(toast()));
        assertTrue(screen.isFinishing());

        JsonObject saved = serverFirings().get(0).getAsJsonObject();
        assertEquals("1,3", saved.get("weeks").getAsString());
        // The stored time is hour * 3600000 + 15 * 60000. For example, hour 9 gives 32400000 +
        // 900000 = 33300000.
        assertEquals("" + (hour * 3600000L + 15 * 60000L), saved.get("milliSecond").getAsString());
        // The new schedule's id also appears first in the cached AppContext list.
        assertEquals(saved.get("id").getAsString(), AppContext.bespokeFiringList.get(0).getId());

        // Pausing and resuming the list makes it load again and show the new row.
        list.pause().resume();
        waitUntil("the new row", () -> ((ListView) list.get().findViewById(R.id.lv_bespoke_firing)).getCount() == 1);
        assertEquals(String.format("%02d:15", hour), text(row(list.get(), 0), R.id.bespoke_firing_item_tv_time1));
    }

    /** Ticks exactly the given days (1 Monday .. 7 Sunday) in the week popup and confirms. */
    private static void chooseDays(BespokeFiringActivity screen, int... days) {
        click(screen, R.id.ll_bespoke_firing);
        View popup = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
        ListView weeks = (ListView) popup.findViewById(R.id.lv_pop_bespoke_firing_sel_week);
        waitUntil("the week rows", () -> weeks.getChildCount() == 7);
        // Each of the seven rows is wanted when its day (i + 1) is among days, and it is clicked
        // only when its checkbox differs. The popup ends with exactly those days ticked, and with
        // none when days is empty.
        for (int i = 0; i < 7; i++) {
            boolean wanted = false;
            for (int day : days) {
                wanted |= day == i + 1;
            }
            View item = weeks.getChildAt(i);
            if (((CheckBox) item.findViewById(R.id.cb_item_week)).isChecked() != wanted) {
                item.findViewById(R.id.ll_item_check_week).performClick();
            }
        }
        popup.findViewById(R.id.tv_bespoke_firing_week_ok).performClick();
        idle();
    }

    @Test
    public void editAWeeklyScheduleAndItsRefusals() {
        // 43200000 ms is 12:00, set for Tuesday and Thursday.
        final String id = serverSave("", 43200000L, "2,4", "1", "1");
        TimeFiringActivity list = openList(1);
        ListView rows = (ListView) list.findViewById(R.id.lv_bespoke_firing);
        rows.performItemClick(row(list, 0), 0, 0);
        // The countdown is computed before and after launch, and either value is accepted, because
        // a minute may pass in between.
        String before = TimeUtils.getRemainingTimeForWeeks(Arrays.asList(2, 4), 12, 0);
        final BespokeFiringActivity screen = launch(BespokeFiringActivity.class, shadowOf(list).getNextStartedActivity());
        View root = screen.getWindow().getDecorView();
        // For 12:00 the first wheel shows 12 / 12 = 1 and the second 12 % 12 = 0.
        assertEquals(1, wheel(root, R.id.lib_options1));
        assertEquals(0, wheel(root, R.id.lib_options2));
        assertEquals("周二 周四 ", text(root, R.id.tv_bospoke_firing_week));
        assertTrue(text(root, R.id.tv_bespoke_firing_time).equals(before)
                || text(root, R.id.tv_bespoke_firing_time).equals(TimeUtils.getRemainingTimeForWeeks(Arrays.asList(2, 4), 12, 0)));

        // Confirming the popup with no day ticked is refused with a toast.
        chooseDays(screen);
        assertEquals("请至少选择一天", toast());
        // Resetting makes any dialog found below one that was opened after this point.
        ShadowDialog.reset();
        click(screen, R.id.tv_title_right);
        // The save click opens no dialog that stays showing, and the server still holds 2,4.
        assertTrue(latestDialog() == null || !latestDialog().isShowing());
        assertEquals("2,4", serverFiring(id).get("weeks").getAsString());

        // Only Saturday (6) is ticked before the failing save.
        chooseDays(screen, 6);
        JsonObject firing = serverFiring(id);
        serverFirings().remove(firing);
        click(screen, R.id.tv_title_right);
        waitUntil("the refusal", () -> !latestDialog().isShowing());
        assertEquals("保存失败", toast());
        // A refused save keeps the edit screen open so it can be retried.
        assertFalse(screen.isFinishing());

        serverFirings().add(firing);
        click(screen, R.id.tv_title_right);
        waitUntil("saved", () -> screen.isFinishing());
        assertEquals("6", serverFiring(id).get("weeks").getAsString());
        // The time is unchanged and the server still has one entry, so the edit replaced the
        // schedule in place.
        assertEquals("43200000", serverFiring(id).get("milliSecond").getAsString());
        assertEquals(1, serverFirings().size());
    }

    @Test
    public void temporaryStartWithAPickedDelay() throws Exception {
        TimeFiringActivity list = openList(0);
        click(list, R.id.activity_time_firing_ll_set_boning);
        final BoningFiringActivity screen = launch(BoningFiringActivity.class, shadowOf(list).getNextStartedActivity());
        View root = screen.getWindow().getDecorView();
        // A new temporary start defaults to a delay of 0 hours 5 minutes.
        assertEquals("0时5分", text(root, R.id.tv_boning_firing_time));

        pick(root, R.id.lib_options2, 1);
        pick(root, R.id.lib_options3, 30);
        assertEquals("1时30分", text(root, R.id.tv_boning_firing_time));
        click(screen, R.id.tv_title_right);
        waitUntil("saved", () -> "保存成功".equals(toast()));
        assertTrue(screen.isFinishing());
        JsonObject saved = serverFirings().get(0).getAsJsonObject();
        assertEquals("", saved.get("weeks").getAsString());
        // One hour and thirty minutes is 90 * 60000 = 5400000 ms.
        assertEquals("5400000", saved.get("milliSecond").getAsString());
        assertEquals(saved.get("id").getAsString(), AppContext.bespokeFiringList.get(0).getId());
    }

    @Test
    public void temporaryStartIsEditedInPlaceAndKeepsAMinimumDelay() throws Exception {
        String id = serverSave("", 600000L, "", "1", "0");
        TimeFiringActivity list = openList(0);
        click(list, R.id.activity_time_firing_ll_set_boning);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The intent carries the existing temporary start, so the screen edits it instead of
        // creating a new one.
        assertEquals(id, ((BespokeFiring) intent.getSerializableExtra("bespokeFiring")).getId());
        final BoningFiringActivity screen = launch(BoningFiringActivity.class, intent);
        View root = screen.getWindow().getDecorView();

        // The seeded delay is 10 minutes (600000 ms). Setting the minutes wheel to 0 leaves no
        // delay, and the saved 60000 shows it was raised to one minute.
        pick(root, R.id.lib_options3, 0);
        click(screen, R.id.tv_title_right);
        waitUntil("saved", () -> screen.isFinishing());
        assertEquals(1, serverFirings().size());
        assertEquals("60000", serverFiring(id).get("milliSecond").getAsString());
    }
}

/*
 * Robolectric tests of the alert history screen. Each test logs a user in with one car and sends
 * arm and disarm commands through the API, so the backend records one alert per command. It then
 * opens the screen the way a tapped alert notification does and waits for the list to fill. Rows
 * are read through the list's HeaderViewListAdapter: its wrapped adapter counts only the data
 * rows, and position 0 of the outer adapter is a header. The default time zone is replaced for
 * each test and restored afterwards, because the times the rows show depend on it.
 */
package com.rendania.main;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.mh.library.network.ControlParams;
import com.rendania.TestSupport;
import com.rendania.ui.InfoActivity;
import com.rendania.ui.MainActivity;
import com.rendania.ui.R;
import com.rendania.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import cn.jpush.android.api.JPushInterface;
import standin.backend.State;

import static com.rendania.main.MainSupport.app;
import static com.rendania.main.MainSupport.loggedIn;
import static com.rendania.main.MainSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The alert history (InfoActivity): types, first page, filters by type, car and form, refresh, load more. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * Captured when the test object is built, before setUp changes the default, so tearDown can
     * restore the zone for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private State.Car car;
    private InfoActivity screen;
    /**
     * Set by open(); rows(), cell(), filter() and the refresh gesture all need open() to have run
     * first.
     */
    private XListView list;

    @Before
    public void setUp() {
        // the app sends and shows its times in China's zone (+08:00)
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        TestSupport.setUp();
        car = loggedIn();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Arms (even) and disarms (odd) the car, one alert each. */
    private static void commands(int count) {
        // i % 2 alternates "0" and "1" in the defend field. With count 41, i runs from 0 to 40,
        // giving 21 even (arm) and 20 odd (disarm) commands, which is why the disarm filter later
        // expects 20 rows.
        for (int i = 0; i < count; i++) {
            // The token is the static one that the login stored in ControlParams.
            TestSupport.api("vehicle/controls", "token", ControlParams.token, "vehicleHWId", TestSupport.IMEI,
                    "command", "{\"defend\":\"" + i % 2 + "\"}");
        }
    }

    /** A tapped alert notification opens the alerts over the main screen. */
    private void open(int rows) {
        MainActivity main = MainSupport.main().get();
        // The extra {"type":"1"} marks the notification as an alert, so the main screen starts
        // InfoActivity. waitForStart hands over that intent, and launch builds the screen from it.
        JPushInterface.openNotification("车辆已设防", "{\"type\":\"1\"}");
        screen = TestSupport.launch(InfoActivity.class, TestSupport.waitForStart(main));
        list = (XListView) screen.findViewById(R.id.list_2_2);
        // The first page arrives asynchronously, so the screen counts as ready only once the row
        // count matches.
        waitFor(rows + " rows", () -> rows() == rows);
    }

    private int rows() {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private String cell(int row, int id) {
        // Position row + 1 skips the header view that comes before the data. Each call inflates a
        // new view, since convertView is null.
        View view = ((HeaderViewListAdapter) list.getAdapter()).getView(row + 1, null, list);
        return TestSupport.text(view, id);
    }

    /** Opens filter tab i and picks choice. */
    private void filter(int tab, int choice) {
        ((ViewGroup) screen.findViewById(R.id.expandtab_view)).getChildAt(tab).performClick();
        // The tab click shows a PopupWindow, so the latest one belongs to the tab just clicked.
        // The first child of its content is the list of choices.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView choices = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        choices.performItemClick(null, choice, choice);
        // Picking a choice sends a request behind a progress dialog. Once that dialog is hidden,
        // the filtered answer has been applied.
        waitFor("the filtered answer", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstPageShowsTypeLocalTimeAndPlate() throws Exception {
        commands(2);
        open(2);
        assertEquals("设防提醒", cell(0, R.id.alert_type_tv));
        assertEquals("撤防提醒", cell(1, R.id.alert_type_tv));
        assertEquals(TestSupport.PLATE, cell(0, R.id.car_id));
        // beginTime is stored in UTC. Parsing it as UTC and formatting it in the default zone
        // (+08:00 from setUp) gives the local time the row must show; for example, a time of
        // 00:00:00Z shows as 08:00:00.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Element 0 of the backend's alert list is the one expected in row 0.
        JsonElement begin = car.list("alerts").get(0).getAsJsonObject().get("beginTime");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(utc.parse(begin.getAsString())),
                cell(0, R.id.time_tv));
    }

    @Test
    public void filtersRefreshAndLoadMore() {
        // 41 alerts is one more than the first page of 40, so page 2 brings exactly one row.
        commands(41);
        open(40);
        // load more: the 41st, then nothing more (the rows stay)
        list.findViewById(R.id.lib_xlistview_footer_content).performClick();
        waitFor("page 2", () -> rows() == 41);
        // The second press finds nothing more. The screen shows a toast and keeps the 41 rows
        // instead of clearing them.
        list.findViewById(R.id.lib_xlistview_footer_content).performClick();
        waitFor("no page 3", () -> "暂无报警记录".equals(TestSupport.toast()));
        assertEquals(41, rows());

        // Tab 0 filters by alert type. Choice 3 keeps only the disarm alerts, the 20 odd commands.
        filter(0, 3);
        waitFor("disarms only", () -> rows() == 20);
        assertEquals("撤防提醒", cell(19, R.id.alert_type_tv));
        // Tab 1 filters by car. Choice 0 still matches the only car, so the type filter's 20 rows
        // stay.
        filter(1, 0);
        waitFor("same car", () -> rows() == 20);

        // Tab 2 filters by form. Choice 2 matches nothing and choice 1 matches the pushed alerts,
        // while the disarm filter stays in force.
        filter(2, 2);
        waitFor("no SMS alerts", () -> rows() == 0);
        filter(2, 1);
        waitFor("pushed alerts", () -> rows() == 20);

        // Adds one arm and one disarm. With the disarm filter still on, only one new row
        // qualifies, so a refresh takes the count from 20 to 21.
        commands(2);
        long now = SystemClock.uptimeMillis();
        // Down, a drag of 390 pixels downward, then up: this makes the XListView's pull-to-refresh
        // gesture, which fetches the list again from the start.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
        waitFor("refreshed", () -> rows() == 21);
    }
}

/*
 * Tests the trip screens against the backend. Trips.drive records trips on the car;
 * CarRouteRecordActivity queries a time window, lists, deletes and opens trips;
 * CarDricingTrackActivity draws one trip's track. The prototype TestActivity shows raw answers as
 * toasts. Each test runs with the default time zone at Asia/Shanghai and restores the previous
 * zone afterwards, since the screens format and send times in the default zone.
 */
package com.rendania.trips;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.mh.library.util.DateUtils;
import com.rendania.TestSupport;
import com.rendania.ui.CarDricingTrackActivity;
import com.rendania.ui.CarRouteRecordActivity;
import com.rendania.ui.R;
import com.rendania.ui.test.TestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.backend.State;

import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.launch;
import static com.rendania.TestSupport.text;
import static com.rendania.TestSupport.toast;
import static com.rendania.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trips: the list of a time window, a trip's track, the prototype trip screen. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {
    /**
     * The JVM default zone saved before each test and restored in tearDown, so other tests keep
     * their own zone.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        TestSupport.setUp();
        // the phone is in China: the screens send and show times at +08:00
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void listsTheDaysTripsDeletesOneAndOpensATrack() throws Exception {
        State.Car car = Trips.loggedInCar();
        // The first drive passes two fixes and yields the driven trip; the second drive has no
        // points, giving a 0 km trip.
        Trips.drive(car, 22.60, 113.90, 22.62, 113.93);
        Trips.drive(car);
        CarRouteRecordActivity screen = launch(CarRouteRecordActivity.class);
        // The query runs over the screen's default window, which must cover trips driven just now.
        click(screen, R.id.start_query_btn);
        final ListView list = (ListView) screen.findViewById(R.id.car_route_list);
        waitUntil("the trips", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Trips.rows(list) == 2;
            }
        });
        // The total adds both trips: 7.6 km plus 0 km.
        assertEquals("总里程：7.6公里", Trips.shown(screen, R.id.total_distance));
        // newest first
        final View driven = Trips.row(list, 1);
        // Address texts are filled in after the row is built, so the test waits for the end
        // address before reading any of them.
        waitUntil("the addresses", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(driven, R.id.end_detailed_address_name).length() > 0;
            }
        });
        assertEquals("7.6", text(driven, R.id.mileage));
        // The start address shows the coordinates as text rounded to two decimals, while the end
        // address shows raw coordinates to five decimals.
        assertEquals("北纬22.59 东经113.87", text(driven, R.id.start_address_name));
        assertEquals("22.62000, 113.93000", text(driven, R.id.end_detailed_address_name));
        // The backend keeps startTime as ISO-8601 with an offset (pattern X). Parsing it to
        // milliseconds and formatting with DateUtils checks that the row shows the same instant in
        // the local zone.
        String start = car.list("trips").get(0).getAsJsonObject().get("startTime").getAsString();
        assertEquals(DateUtils.formatMillis(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").parse(start).getTime()),
                text(driven, R.id.start_drive_time));

        // Tapping the 0 km trip only toasts its mileage. Tapping the driven trip starts the track
        // screen with its tripId as the TripId extra.
        Trips.tap(list, 0);
        assertEquals("该条行驶里程为0km", toast());
        Trips.tap(list, 1);
        Intent track = shadowOf(screen).getNextStartedActivity();
        assertEquals(CarDricingTrackActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(car.list("trips").get(0).getAsJsonObject().get("tripId").getAsString(),
                track.getStringExtra("TripId"));

        // The long-click listener is called directly; confirming the dialog deletes row 0, the
        // empty trip, leaving the 7.6 km trip on the server.
        list.getOnItemLongClickListener().onItemLongClick(list, Trips.row(list, 0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the trip deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Trips.rows(list) == 1;
            }
        });
        assertEquals(1, car.list("trips").size());
        assertEquals("7.6", car.list("trips").get(0).getAsJsonObject().get("totalMileage").getAsString());
    }

    /**
     * The window rule is at most seven days and no date after today. Picking a start 10 days back
     * pulls the end to day -3. A start or end in the future is refused with a toast and leaves the
     * start at day -10. Picking today as the end pulls the start to day -7.
     */
    @Test
    public void windowIsAtMostSevenDaysAndNotInTheFuture() {
        Activity screen = launch(CarRouteRecordActivity.class);
        pick(screen, R.id.start_time, -10);
        assertEquals(day(-10), Trips.shown(screen, R.id.route_start_time).substring(0, 10));
        assertEquals(day(-3), Trips.shown(screen, R.id.route_end_time).substring(0, 10));

        pick(screen, R.id.start_time, 1);
        assertEquals("起始时间不能大于当前时间！", toast());
        pick(screen, R.id.end_time, 1);
        assertEquals("结束时间不能大于当前时间", toast());
        assertEquals(day(-10), Trips.shown(screen, R.id.route_start_time).substring(0, 10));

        pick(screen, R.id.end_time, 0);
        assertEquals(day(-7), Trips.shown(screen, R.id.route_start_time).substring(0, 10));
        assertEquals(day(0), Trips.shown(screen, R.id.route_end_time).substring(0, 10));
    }

    @Test
    public void drawsTheTrackWithItsStartAndEndMarkers() {
        State.Car car = Trips.loggedInCar();
        Trips.drive(car, 22.60, 113.90, 22.62, 113.93);
        String tripId = car.list("trips").get(0).getAsJsonObject().get("tripId").getAsString();
        // The track screen takes the trip id from the TripId extra, as the list passes it.
        Activity screen = launch(CarDricingTrackActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CarDricingTrackActivity.class).putExtra("TripId", tripId));
        // answered waits until the loading dialog closes, so the overlays are complete before they
        // are read.
        Trips.answered();
        BaiduMap map = ((MapView) screen.findViewById(R.id.car_driving_track_bmapView)).getMap();
        List<Overlay> overlays = map.getOverlays();
        // Three overlays in order: start marker, end marker and the track polyline. The start
        // marker sits at the car's latitude before driving, the end marker at the last fix's
        // longitude, and the map is centred midway between the two latitudes.
        assertEquals(3, overlays.size());
        assertEquals(22.588635, ((Marker) overlays.get(0)).getPosition().latitude, 1e-9);
        assertEquals(113.93, ((Marker) overlays.get(1)).getPosition().longitude, 1e-9);
        assertEquals(4, ((Polyline) overlays.get(2)).getPoints().size());
        assertEquals((22.588635 + 22.62) / 2, map.getMapStatus().target.latitude, 1e-6);

        // An unknown trip id brings the server's refusal toast and leaves the map without
        // overlays.
        screen = launch(CarDricingTrackActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CarDricingTrackActivity.class).putExtra("TripId", "1"));
        Trips.answered();
        assertEquals("行程不存在", toast());
        assertTrue(((MapView) screen.findViewById(R.id.car_driving_track_bmapView)).getMap().getOverlays().isEmpty());
    }

    /**
     * No trip has been driven, so the trip query's raw answer is an empty list shown as a toast;
     * tapping row 0 asks for a trace the server refuses.
     */
    @Test
    public void prototypeScreenAsksForTripsAndATrace() {
        Trips.loggedInCar();
        Activity screen = launch(TestActivity.class);
        click(screen, R.id.start_query_btn);
        waitUntil("the trips", Trips.toastIs("{\"trips\":[]}"));
        Trips.tap((ListView) screen.findViewById(R.id.car_route_list), 0);
        waitUntil("the trace", Trips.toastIs("行程不存在"));
    }

    /** Opens the date picker of the field and sets the day that many days from today. */
    private static void pick(Activity screen, int field, int days) {
        // The field's click opens a DatePickerDialog. The date is computed in the default zone set
        // up above, and the positive button applies it to the screen.
        click(screen, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * Expected day strings use DateUtils, so they match the first 10 characters the screen shows.
     */
    private static String day(int days) {
        return DateUtils.toDateString(DateUtils.daysFromNow(days));
    }
}

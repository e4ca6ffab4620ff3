/*
 * Tests the car-location screen against the backend. The phone's fix comes from a system property
 * read by LocationClient, the car's position from the backend's car, and the map is checked
 * through its overlays and MapStatus. setUp launches the screen and waits until the single car
 * marker shows the car's first latitude. later advances the main looper's clock so the 10-second
 * poll fires, then lets the answers arrive. The second test shows that a paused screen leaves the
 * map where it is.
 */
package com.rendania.trips;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.rendania.TestSupport;
import com.rendania.ui.CarRouteRecordActivity;
import com.rendania.ui.LocationSourceActivity;
import com.rendania.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.backend.State;

import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car's location: my position and the car's, polled every 10 s, on the map. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * The phone's own position, fed to the location client and compared with the map's location
     * data and centre.
     */
    private static final LatLng ME = new LatLng(22.543099, 114.057868);
    private State.Car car;
    /**
     * Kept so a test can pause and resume the screen; the poll's behaviour depends on that
     * lifecycle.
     */
    private ActivityController<LocationSourceActivity> controller;
    private LocationSourceActivity screen;
    private BaiduMap map;

    @Before
    public void setUp() {
        TestSupport.setUp();
        // Set before the activity is built so the first fix is ME; tearDown clears it so later
        // tests get no fixed position.
        System.setProperty(LocationClient.LOCATION_PROPERTY, ME.latitude + "," + ME.longitude);
        car = Trips.loggedInCar();
        controller = Robolectric.buildActivity(LocationSourceActivity.class).setup();
        screen = controller.get();
        map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        // 22.588635 is the car's latitude before any move, and the later centre checks rely on it.
        carShownAt(22.588635);
    }

    @After
    public void tearDown() {
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
    }

    @Test
    public void showsMeAndTheCarFollowsItAndOpensTheTrips() {
        assertEquals(ME.latitude, map.getLocationData().latitude, 1e-9);
        assertEquals(ME.longitude, map.getLocationData().longitude, 1e-9);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.car_park_search_car).getVisibility());
        // first both in sight
        assertEquals((ME.latitude + 22.588635) / 2, map.getMapStatus().target.latitude, 1e-6);

        // moveTo changes only the backend; the screen sees the new position after its next poll.
        car.moveTo(22.60, 113.90);
        // Ten seconds is one poll period, so exactly one new fetch moves the marker to 22.60.
        later(10);
        carShownAt(22.60);

        // The person button centres on the phone and the car button on the car.
        click(screen, R.id.car_park_search_preson);
        assertEquals(ME.latitude, map.getMapStatus().target.latitude, 1e-9);
        click(screen, R.id.car_park_search_car);
        assertEquals(22.60, map.getMapStatus().target.latitude, 1e-9);
        // the user moves the map away; the car is centred again within 10 s
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(ME));
        // After the user pans to ME, the next poll centres the car again, so following the car
        // stays on until another button is chosen.
        later(10);
        assertEquals(22.60, map.getMapStatus().target.latitude, 1e-9);

        click(screen, R.id.road_conditions);
        assertTrue(map.isTrafficEnabled());

        // The title's right button opens the trip list and finishes this screen.
        click(screen, R.id.tv_title_right);
        Intent trips = shadowOf(screen).getNextStartedActivity();
        assertEquals(CarRouteRecordActivity.class.getName(), trips.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mapIsLeftAloneWhileTheScreenIsAway() {
        // The map is centred on the phone, then the screen is paused for 11 s, longer than a full
        // 10 s period, so a poll could have run. The centre stays at ME.
        click(screen, R.id.car_park_search_preson);
        controller.pause();
        later(11);
        assertEquals(ME.latitude, map.getMapStatus().target.latitude, 1e-9);

        // Even in car-following mode, once paused, a pan to ME is not undone by the poll.
        controller.resume();
        click(screen, R.id.car_park_search_car);
        controller.pause();
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(ME));
        later(11);
        assertEquals(ME.latitude, map.getMapStatus().target.latitude, 1e-9);
    }

    /** Lets the seconds pass on the main thread, then the answers asked for arrive. */
    private static void later(int seconds) {
        // idleFor advances the looper's clock and runs the delayed posts due within the span; the
        // following idle lets the requests they started finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        TestSupport.idle();
    }

    /** Waits until the car's only marker stands at the latitude. */
    private void carShownAt(final double latitude) {
        // The callable is retried until it holds, so the check tolerates the marker being replaced
        // asynchronously.
        waitUntil("the car at " + latitude, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int markers = 0;
                boolean there = false;
                for (Overlay overlay : map.getOverlays()) {
                    if (overlay instanceof Marker) {
                        markers++;
                        // there reflects the last marker seen. Combined with markers == 1 below,
                        // it is the position of the only marker; two markers fail even if one is
                        // right.
                        there = Math.abs(((Marker) overlay).getPosition().latitude - latitude) < 1e-9;
                    }
                }
                return markers == 1 && there;
            }
        });
    }
}

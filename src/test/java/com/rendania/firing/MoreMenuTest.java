/*
 * Checks the More menu screen. Each item starts its screen, three items refuse a user who is not
 * the car's owner, and AppContext.carState changes what the pay and illegal-search items do.
 * before() resets state and creates a user with a car, keeping the vehicle id so a second user can
 * be bound to the same car. opened() clicks an item and returns the next started intent, which is
 * null when the click showed a toast or dialog instead of starting anything.
 */
package com.rendania.firing;

import android.app.Activity;
import android.content.Intent;

import com.rendania.app.AppContext;
import com.rendania.ui.AfterSaleTellActivity;
import com.rendania.ui.BLEActivity;
import com.rendania.ui.CollisionAlertContactListActivity;
import com.rendania.ui.FluxAndServicePayActivity;
import com.rendania.ui.InfoActivity;
import com.rendania.ui.MoreActivity;
import com.rendania.ui.NewsActivity;
import com.rendania.ui.R;
import com.rendania.ui.RemoteListActivity;
import com.rendania.ui.SafeActivity;
import com.rendania.ui.TimeFiringActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.backend.Backend;

import static com.rendania.TestSupport.PASSWORD;
import static com.rendania.TestSupport.PHONE;
import static com.rendania.TestSupport.USER;
import static com.rendania.TestSupport.api;
import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.launch;
import static com.rendania.TestSupport.newUser;
import static com.rendania.TestSupport.setUp;
import static com.rendania.TestSupport.text;
import static com.rendania.TestSupport.toast;
import static com.rendania.TestSupport.userWithCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, job 1: the More menu. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    /**
     * This is the id of the first user's car; the owner-check test binds a second user to it.
     */
    private String vehicleId;

    @Before
    public void before() {
        setUp();
        vehicleId = userWithCar();
    }

    private static Intent opened(Activity screen, int item) {
        click(screen, item);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachItemOpensItsScreen() {
        // TimedStartTest.signIn logs in and loads the car, the same steps the main screen takes.
        TimedStartTest.signIn(USER);
        MoreActivity more = launch(MoreActivity.class);
        // items and screens are parallel arrays, and entry i of one pairs with entry i of the
        // other.
        int[] items = {R.id.more_scan_control, R.id.more_collision_alert, R.id.more_ble_control,
                R.id.more_illegal_search, R.id.more_safe, R.id.more_customer_tell, R.id.more_news,
                R.id.more_time_firing, R.id.more_online_pay};
        Class<?>[] screens = {RemoteListActivity.class, CollisionAlertContactListActivity.class, BLEActivity.class,
                InfoActivity.class, SafeActivity.class, AfterSaleTellActivity.class, NewsActivity.class,
                TimeFiringActivity.class, FluxAndServicePayActivity.class};
        for (int i = 0; i < items.length; i++) {
            Intent intent = opened(more, items[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // A non-null resolveActivity shows the target activity is declared for this package;
            // the class name is used as the failure message.
            assertNotNull(screens[i].getName(), more.getPackageManager().resolveActivity(intent, 0));
        }
        click(more, R.id.tv_title_back);
        assertTrue(more.isFinishing());
    }

    @Test
    public void ownerOnlyItemsAndCarStatePrompts() {
        String token = newUser("driver02", "13800000002", PASSWORD);
        // An SMS code of type "4" is requested for the owner's phone. Backend then hands back that
        // code so the binding call can pass verification.
        api("reqSmsCode", "phone", PHONE, "type", "4");
        // Binding the first user's car to driver02 makes driver02 a user of that car who is not
        // its owner.
        api("vehicles/boundVehicle", "token", token, "vehicleId", vehicleId, "ownerPhone", PHONE,
                "smsCode", Backend.state().smsCode(PHONE, "4"));
        TimedStartTest.signIn("driver02");
        MoreActivity more = launch(MoreActivity.class);
        // Each owner-only item starts nothing and shows the same not-owner toast.
        for (int item : new int[]{R.id.more_scan_control, R.id.more_collision_alert, R.id.more_time_firing}) {
            assertNull(opened(more, item));
            assertEquals("您不是选中车辆的车主，不能使用此功能！", toast());
        }
        // Illegal search does not check the owner, so it opens for driver02.
        assertEquals(InfoActivity.class.getName(), opened(more, R.id.more_illegal_search).getComponent().getClassName());

        // With carState 3, pay still opens, but illegal search is refused with the service-expired
        // dialog.
        AppContext.carState = 3;
        assertEquals(FluxAndServicePayActivity.class.getName(), opened(more, R.id.more_online_pay).getComponent().getClassName());
        assertNull(opened(more, R.id.more_illegal_search));
        assertEquals("服务已过期   (服务已暂停使用)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With carState 1, pay is refused too, and the dialog offers to add a car.
        AppContext.carState = 1;
        assertNull(opened(more, R.id.more_online_pay));
        assertEquals("未增加车辆，是否前往增加？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("更多", text(more.getWindow().getDecorView(), R.id.tv_title_center));
    }
}

/*
 * Robolectric tests of the main screen, run with native graphics so backgrounds and images can be
 * read back as resource ids. Each test prepares users and cars in the backend, logs in through
 * MainSupport and opens the screen. It then changes the backend and either advances the main
 * looper for the periodic poll, or pauses and resumes the screen so it loads the car list again.
 * AppContext.carState holds the gate the screen worked out, as the assertions show: 0 usable, 1 no
 * car, 2 no device bound, 3 service expired, 4 no car chosen, 5 not authorised by the owner. Each
 * non-zero state has its own dialog, and that dialog blocks the controls.
 */
package com.rendania.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mh.library.util.PrefsUtil;
import com.rendania.TestSupport;
import com.rendania.app.AppContext;
import com.rendania.ui.AddCar;
import com.rendania.ui.BLEActivity;
import com.rendania.ui.BindCarManage;
import com.rendania.ui.CarManageUI;
import com.rendania.ui.CarWashActivity;
import com.rendania.ui.DialCodeSwitchSettingsActivity;
import com.rendania.ui.InstallationDrawingActivity;
import com.rendania.ui.FluxAndServicePayActivity;
import com.rendania.ui.LocationSourceActivity;
import com.rendania.ui.MainActivity;
import com.rendania.ui.MoreActivity;
import com.rendania.ui.PersonalCenterActivity;
import com.rendania.ui.R;
import com.rendania.ui.ShopListActivity;
import com.rendania.ui.StateSwitchActivity;
import com.rendania.ui.TrafficViolationSelectActivity;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.backend.Backend;
import standin.backend.State;

import static com.rendania.main.MainSupport.background;
import static com.rendania.main.MainSupport.dialog;
import static com.rendania.main.MainSupport.image;
import static com.rendania.main.MainSupport.later;
import static com.rendania.main.MainSupport.loggedIn;
import static com.rendania.main.MainSupport.main;
import static com.rendania.main.MainSupport.message;
import static com.rendania.main.MainSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: cars and the state gate, status poll, service expiry, location, menu and Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /** The screen loads the list again, as it does after another screen changed the cars. */
    private static void reload(ActivityController<MainActivity> main) {
        // Clearing the flag first makes the wait see this reload finish, not the earlier load.
        // Pausing and then resuming is what makes the screen fetch the list again.
        AppContext.backgroundSaved = false;
        main.pause().resume();
        waitFor("cars loaded again", () -> AppContext.backgroundSaved);
    }

    private static Intent clickOpens(MainActivity main, int id) {
        // Returns the intent the click started. It waits because the start can follow an
        // asynchronous request.
        TestSupport.click(main, id);
        return TestSupport.waitForStart(main);
    }

    @Test
    public void loadsTheChosenCarAndShowsItsPlateAndStatus() {
        loggedIn();
        MainActivity main = main().get();

        // State 0: the chosen car is usable, so no gate dialog appears.
        assertEquals(0, AppContext.carState);
        assertEquals(TestSupport.PLATE, TestSupport.text(main.getWindow().getDecorView(), R.id.main_car_card));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_car_symbol).getVisibility());
        // The voltage comes from the status answer, which main() does not wait for; it waits only
        // for the lock value.
        waitFor("status in the car page", () -> TestSupport.text(main.getWindow().getDecorView(), R.id.tv_voltage).equals("电压：12.6V"));
        assertEquals(TestSupport.PLATE, TestSupport.text(main.getWindow().getDecorView(), R.id.tv_car_card));
        assertEquals(R.drawable.online, image(main.findViewById(R.id.online)));
        // Loading a usable car stores 10 in the bleUseCount preference.
        assertEquals(10, PrefsUtil.get(main, "bleUseCount", 0));
        assertEquals(R.drawable.btn_car_start, background(main.findViewById(R.id.btn_start)));
    }

    @Test
    public void theGateSaysWhyTheCarCannotBeUsedAndWhereToGo() {
        // A new user with no car. The gate then moves through states 1, 4, 2 and 5 as the backend
        // is changed step by step.
        String token = TestSupport.newUser();
        MainSupport.logIn();
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        assertEquals(1, AppContext.carState);
        assertEquals("未增加车辆，是否前往增加？", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(AddCar.class.getName(), TestSupport.waitForStart(main).getComponent().getClassName());

        // Adding a car without choosing it moves the gate to 4.
        TestSupport.newCar(token, TestSupport.PLATE, TestSupport.IMEI);
        reload(controller);
        assertEquals(4, AppContext.carState);
        assertEquals("未选中车辆，是否前往选中？", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(CarManageUI.class.getName(), TestSupport.waitForStart(main).getComponent().getClassName());

        State.Car car = Backend.state().carByDevice(TestSupport.IMEI);
        // Choosing the car directly in the backend and removing its equipmentId gives state 2.
        Backend.state().users.get(car.owner).chosen = car.id();
        car.info.remove("equipmentId");
        reload(controller);
        assertEquals(2, AppContext.carState);
        assertEquals("未绑定设备，是否前往绑定？", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(BindCarManage.class.getName(), TestSupport.waitForStart(main).getComponent().getClassName());

        car.info.addProperty("equipmentId", "1");
        // Restoring the equipment and binding it this way gives state 5, whose dialog is only
        // dismissed here.
        car.bind(Backend.state().users.get(car.owner), "0");
        reload(controller);
        assertEquals(5, AppContext.carState);
        assertEquals("您选中的车辆未被车主授权使用", message(dialog()));

        // no control while the car cannot be used: the gate shows again and nothing is sent
        dialog().dismiss();
        // While the car is gated, a control button reopens the gate dialog and no command reaches
        // the backend.
        TestSupport.click(main, R.id.btn_fortification);
        assertTrue(dialog().isShowing());
        assertEquals("0", car.status.get("isInDefend").getAsString());
    }

    @Test
    public void statusPollShowsDoorsLightsEngineAndGoesOffline() {
        State.Car car = loggedIn();
        MainActivity main = main().get();
        View page = main.getWindow().getDecorView();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.left_front_door_open).getVisibility());

        // These changes reach the screen only through the periodic status poll. Thirty seconds of
        // looper time let one poll run.
        car.status.addProperty("leftFrontDoor", "1");
        car.status.addProperty("rightBackWin", "1");
        car.status.addProperty("trunk", "1");
        car.status.addProperty("smallLight", "1");
        car.status.addProperty("engine", "1");
        car.position.addProperty("voltage", "11.2");
        later(30);
        waitFor("the poll's status", () -> page.findViewById(R.id.left_front_door_open).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.left_front_door_close).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.right_car_behind_window).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.trunk).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.car_light).getVisibility());
        // A running engine is shown by an animation on the motor view.
        assertTrue(page.findViewById(R.id.motor).getAnimation() != null);
        assertEquals(R.drawable.btn_car_start_on, background(main.findViewById(R.id.btn_start)));
        assertEquals("电压：11.2V", TestSupport.text(page, R.id.tv_voltage));

        // Going offline makes the next poll show the offline icon. It also sets the app's engine
        // flag to 0 and turns the start button off, although the backend still has engine 1.
        car.position.addProperty("onlineState", "0");
        later(30);
        waitFor("offline shown", () -> image(page.findViewById(R.id.online)) == R.drawable.online_off);
        assertEquals("0", AppContext.carStatusMessage.getEngine());
        assertEquals(R.drawable.btn_car_start, background(main.findViewById(R.id.btn_start)));
    }

    @Test
    public void aChipThatIsAwakeWhileArmedGetsAControlQuery() {
        State.Car car = loggedIn();
        // Armed and locked with sleepStatus 0, the car gets a control query when the screen loads.
        // reportTime becoming non-empty shows that the query reached the backend.
        car.status.addProperty("isInDefend", "1");
        car.status.addProperty("lock", "1");
        car.settings.addProperty("sleepStatus", "0");
        main();
        waitFor("the control query", () -> !car.status.get("reportTime").getAsString().isEmpty());
        // The same load stores 1001 in the CarModels preference.
        assertEquals("1001", PrefsUtil.get(MainSupport.app(), "CarModels", ""));
    }

    @Test
    public void aNewCarIsStoppedAtTheExpiryGateAndAnEndingTermReminds() {
        // userWithCar without serviceTerm, unlike loggedIn, so the car has no service term and the
        // gate is 3.
        TestSupport.userWithCar();
        MainSupport.logIn();
        State.Car car = Backend.state().carByDevice(TestSupport.IMEI);
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        assertEquals(3, AppContext.carState);
        assertEquals("服务已过期   (服务已暂停使用)", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(FluxAndServicePayActivity.class.getName(), TestSupport.waitForStart(main).getComponent().getClassName());
        TestSupport.click(main, R.id.btn_fortification);
        assertTrue(dialog().isShowing());
        assertEquals("0", car.status.get("isInDefend").getAsString());

        // Just under three days from now; the screen reports this as 3 days.
        long threeDays = 3 * 24 * 3600 * 1000L - 60000;
        car.info.addProperty("effectiveEndTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + threeDays)));
        reload(controller);
        // An end time in the future clears the gate to 0, and the reminder dialog appears instead.
        assertEquals(0, AppContext.carState);
        AlertDialog reminder = dialog();
        assertEquals("您的服务还有3天到期", message(reminder));
        assertEquals("立即前往", reminder.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(FluxAndServicePayActivity.class.getName(), TestSupport.waitForStart(main).getComponent().getClassName());
    }

    @Test
    public void locationOpensTheMapOnlyWithTheDeviceGpsOn() {
        State.Car car = loggedIn();
        // With gpsFlag 0, the location button only shows a toast and starts nothing.
        car.settings.addProperty("gpsFlag", "0");
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        TestSupport.click(main, R.id.btn_bottom_parkspaces);
        waitFor("gps off", () -> "设备GPS开关已关闭    请开启".equals(TestSupport.toast()));
        assertNull(shadowOf(main).getNextStartedActivity());

        car.settings.addProperty("gpsFlag", "1");
        // The screen sees the new gpsFlag only after a reload. The map intent then carries the
        // car's id as VehicleId.
        reload(controller);
        Intent map = clickOpens(main, R.id.btn_bottom_parkspaces);
        assertEquals(LocationSourceActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(car.id(), map.getStringExtra("VehicleId"));
    }

    @Test
    public void sideMenuAndButtonsOpenTheOtherScreensAndBackGoesToTheBackground() {
        loggedIn();
        MainActivity main = main().get();
        // The SlidingMenu wraps the page, so it is the first child of the content frame.
        SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        int[] entries = {R.id.lib_menu_personal, R.id.lib_menu_more, R.id.lib_menu_state_switch, R.id.lib_menu_dial_code,
                R.id.lib_menu_install, R.id.lib_menu_car_wash};
        Class<?>[] screens = {PersonalCenterActivity.class, MoreActivity.class, StateSwitchActivity.class,
                DialCodeSwitchSettingsActivity.class, InstallationDrawingActivity.class, CarWashActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Each menu entry closes the menu, so the menu is opened again on every round.
            TestSupport.click(main, R.id.showLeft_set_mean);
            assertTrue(menu.isMenuShowing());
            assertEquals(screens[i].getName(), clickOpens(main, entries[i]).getComponent().getClassName());
            assertFalse(menu.isMenuShowing());
        }
        // These buttons open their screens directly, with no menu involved.
        int[] buttons = {R.id.btn_bottom_carmanage, R.id.btn_car_shop, R.id.btn_car_info_search, R.id.showRight_share_mean};
        Class<?>[] targets = {CarManageUI.class, ShopListActivity.class, TrafficViolationSelectActivity.class, BLEActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(targets[i].getName(), clickOpens(main, buttons[i]).getComponent().getClassName());
        }

        TestSupport.click(main, R.id.showLeft_set_mean);
        // The first Back with the menu open only closes the menu; isReturn stays false.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isMenuShowing());
        assertFalse((boolean) PrefsUtil.get(main, "isReturn", false));
        // The second Back sets isReturn and leaves the activity running instead of finishing it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue((boolean) PrefsUtil.get(main, "isReturn", false));
        assertFalse(main.isFinishing());
    }
}

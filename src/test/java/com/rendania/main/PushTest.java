/*
 * Robolectric tests of how the app handles pushes from the car's device. Each test logs in with
 * one car and has Backend.state().push send a push for that car with a code, a value and a text.
 * It then waits until the result shows: on the main screen, in the voice clips played, in local
 * notifications, in the activity started, or in the broadcasts sent. forgetSounds clears earlier
 * plays, so a later played() check proves a new play.
 */
package com.rendania.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.mh.library.network.ControlParams;
import com.rendania.TestSupport;
import com.rendania.app.AppContext;
import com.rendania.ui.GuideActivity;
import com.rendania.ui.InfoActivity;
import com.rendania.ui.Login;
import com.rendania.ui.MainActivity;
import com.rendania.ui.R;
import com.rendania.ui.StateSwitchActivity;
import com.rendania.view.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import standin.backend.Backend;
import standin.backend.State;

import static com.rendania.main.MainSupport.app;
import static com.rendania.main.MainSupport.dialog;
import static com.rendania.main.MainSupport.forgetSounds;
import static com.rendania.main.MainSupport.later;
import static com.rendania.main.MainSupport.loggedIn;
import static com.rendania.main.MainSupport.main;
import static com.rendania.main.MainSupport.message;
import static com.rendania.main.MainSupport.played;
import static com.rendania.main.MainSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes from the car's device: status on screen, alarm voices, tapped notifications, Bluetooth replies. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private State.Car car;

    @Before
    public void setUp() {
        TestSupport.setUp();
        car = loggedIn();
    }

    /**
     * Waits for any start on the application, then takes it off the queue, so successive calls
     * return successive starts.
     */
    private static Intent nextStarted() {
        waitFor("a screen started", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void statusPushesRedrawTheCarPage() {
        MainActivity main = main().get();
        // The push texts name the change each code and value stands for: here a door and a window
        // opening.
        Backend.state().push(car, "16", "0", "左前门已打开");
        Backend.state().push(car, "25", "2", "左后窗已打开");
        waitFor("door open", () -> main.findViewById(R.id.left_front_door_open).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.left_car_behind_window).getVisibility());

        // The engine push carries no value.
        Backend.state().push(car, "19", "", "车辆已启动");
        waitFor("engine on", () -> MainSupport.background(main.findViewById(R.id.btn_start)) == R.drawable.btn_car_start_on);
        Backend.state().push(car, "16", "4", "左前门已关闭");
        waitFor("door closed", () -> main.findViewById(R.id.left_front_door_open).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void alarmsSpeakAsTheVoiceSettingsSay() {
        Backend.state().push(car, "1", "", "车辆震动报警");
        waitFor("vibration alarm spoken", () -> played(R.raw.call_back1));

        // the user turns the vibration reminder off on the voice switches screen
        StateSwitchActivity switches = TestSupport.launch(StateSwitchActivity.class);
        ((SwitchButton) switches.findViewById(R.id.switch1)).performClick();
        forgetSounds();
        Backend.state().push(car, "1", "", "车辆震动报警");
        // Sent after the vibration push. Once its clip has played, the absence of the vibration
        // clip means silence rather than a delay.
        Backend.state().push(car, "17", "", "车辆已设防");
        waitFor("arming spoken", () -> played(R.raw.call_back17));
        assertFalse(played(R.raw.call_back1));
    }

    @Test
    public void lowVoltageIsRemindedAgainUntilTheVoltageIsBack() {
        main();
        car.position.addProperty("voltage", "11.2");
        Backend.state().push(car, "23", "", "车辆电压过低");
        waitFor("first alarm", () -> played(R.raw.call_back23));
        // One second of looper time lets the local notification be posted.
        later(1);
        assertEquals(1, JPushInterface.getLocalNotifications().size());

        forgetSounds();
        // 300 s later, with the voltage still low, the clip plays again and a second local
        // notification is added.
        later(300);
        assertTrue(played(R.raw.call_back23));
        assertEquals(2, JPushInterface.getLocalNotifications().size());

        // the next position with a normal voltage clears the reminders
        car.position.addProperty("voltage", "12.6");
        // The next poll reads 12.6 V. That clears the local notifications and resets
        // voltageAlertCount to 0.
        later(30);
        waitFor("reminders cleared", () -> JPushInterface.getLocalNotifications().isEmpty());
        assertEquals(0, AppContext.voltageAlertCount);
    }

    @Test
    public void aTappedNotificationOpensItsScreen() {
        ActivityController<MainActivity> main = main();
        // A notification with no type, tapped while the main screen runs, starts the main screen
        // again. The resume then shows it as a system message dialog.
        JPushInterface.openNotification("系统将于今晚升级", "{}");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.pause().resume();
        AlertDialog notice = dialog();
        assertEquals("系统消息", MainSupport.title(notice));
        assertEquals("系统将于今晚升级", message(notice));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // OK on the system message finishes the main screen.
        assertTrue(main.get().isFinishing());
        // With the main screen destroyed, the next taps are handled as if the app were in the
        // background.
        main.destroy();

        // in the background: an alert opens the start screen, and the alerts once the main screen is back
        JPushInterface.openNotification("车辆震动报警", "{\"type\":\"1\"}");
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        JPushInterface.openNotification("系统将于今晚升级", "{}");
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        // Once the main screen is back, the alert tapped earlier opens InfoActivity and hasNewInfo
        // is cleared.
        main();
        assertEquals(InfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(AppContext.hasNewInfo);
    }

    @Test
    public void bluetoothPinAndNameConfirmationsArePassedOn() {
        String token = ControlParams.token;
        // Setting the Bluetooth PIN and name through the API brings confirmations back, and the
        // app passes each one on as a broadcast.
        TestSupport.api("vehicles/settingsB8", "token", token, "vehicleHWId", TestSupport.IMEI,
                "settings", "{\"blePassword\":\"060504030201\"}");
        TestSupport.api("vehicles/setBluetoothName", "token", token, "vehicleId", car.id(), "bleName", "MYCAR");
        waitFor("both confirmations", () -> {
            List<Intent> sent = shadowOf(app()).getBroadcastIntents();
            boolean pin = false;
            boolean name = false;
            for (Intent intent : sent) {
                // The two actions can arrive in either order, among other broadcasts, so each flag
                // is ORed over the whole list on every check.
                pin |= "pinSetSuccess".equals(intent.getAction());
                name |= "bleSetNameSuccess".equals(intent.getAction());
            }
            return pin && name;
        });
    }
}

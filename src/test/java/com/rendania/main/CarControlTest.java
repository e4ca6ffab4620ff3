/*
 * Robolectric tests of the main screen's remote-control buttons. Each test logs in with one usable
 * car and opens the main screen. It then clicks a button, confirms the dialog if one appears, and
 * waits until the app's state and the played voice clip agree; it then checks the backend's status
 * and the button background. Presses close together only replay a button's last result. So the
 * tests either sleep past the 3 s window or let a device push end it before the next real command.
 */
package com.rendania.main;

import android.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;

import com.rendania.TestSupport;
import com.rendania.app.AppContext;
import com.rendania.ui.MainActivity;
import com.rendania.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;
import standin.backend.State;

import static com.rendania.main.MainSupport.background;
import static com.rendania.main.MainSupport.dialog;
import static com.rendania.main.MainSupport.forgetSounds;
import static com.rendania.main.MainSupport.later;
import static com.rendania.main.MainSupport.loggedIn;
import static com.rendania.main.MainSupport.main;
import static com.rendania.main.MainSupport.played;
import static com.rendania.main.MainSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The remote controls of the main screen: engine, arm, disarm, trunk, find, and their shared cooldown. */
@RunWith(RobolectricTestRunner.class)
public class CarControlTest {
    /**
     * The backend record of the logged-in car. The tests read its status to see what the device
     * received, and edit it to change what later queries return.
     */
    private State.Car car;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.setUp();
        car = loggedIn();
        main = main().get();
    }

    private String status(String name) {
        // Reads the backend's copy of the status, not the app's copy in
        // AppContext.carStatusMessage.
        return car.status.get(name).getAsString();
    }

    private static void sleep(long millis) {
        try {
            // A real wall-clock sleep rather than later(). The test relies on it to get past the 3
            // s window before the trunk press.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of going on after a shortened wait.
            throw new AssertionError(e);
        }
    }

    private void confirm() {
        // Presses OK on the newest dialog, then runs the main looper so the command request gets
        // under way.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void startsTheEngineForTheChosenTimeAndStopsIt() {
        TestSupport.click(main, R.id.btn_start);
        AlertDialog start = dialog();
        SeekBar time = (SeekBar) start.findViewById(R.id.seekbar_send_time);
        // Progress step 3 on the time bar is labelled 20 minutes. The assertion ties that step to
        // its label.
        time.setProgress(3);
        assertEquals("20分钟", TestSupport.text(start.getWindow().getDecorView(), R.id.tv_car_misfire_time));
        confirm();
        // The wait needs both the app's engine flag and the start clip. Only then is the backend
        // value asserted, since the command has reached it by that point.
        waitFor("engine started", () -> "1".equals(AppContext.carStatusMessage.getEngine()) && played(R.raw.send_out64));
        assertEquals("1", status("engine"));
        assertEquals(R.drawable.btn_car_start_on, background(main.findViewById(R.id.btn_start)));

        // the follow-up queries after the command pick up what the device reports
        car.status.addProperty("leftFrontDoor", "1");
        // Five seconds on the main looper let the screen's follow-up queries run and read the door
        // change made just before.
        later(5);
        waitFor("follow-up status", () -> main.findViewById(R.id.left_front_door_open).getVisibility() == View.VISIBLE);

        TestSupport.idle();
        TestSupport.click(main, R.id.btn_start);
        // With the engine running, the same button asks to confirm a stop instead of offering the
        // time picker.
        assertEquals("确定熄火？", MainSupport.title(dialog()));
        confirm();
        waitFor("engine stopped", () -> "0".equals(AppContext.carStatusMessage.getEngine()) && played(R.raw.send_out65));
        assertEquals("0", status("engine"));
        assertEquals(R.drawable.btn_car_start, background(main.findViewById(R.id.btn_start)));
    }

    @Test
    public void armFindTrunkAndDisarmWithTheCooldownReplayingTheLastResult() {
        // Arming shows no confirmation dialog, so the click alone sends the command.
        TestSupport.click(main, R.id.btn_fortification);
        waitFor("armed", () -> played(R.raw.send_out61) && "1".equals(AppContext.carStatusMessage.getIsInDefend()));
        assertEquals("1", status("isInDefend"));
        assertEquals(R.drawable.home_btn_fortification_on_sel, background(main.findViewById(R.id.btn_fortification)));

        // Find car is pressed right after arming. Its flashing lights and ring are checked only
        // after the trunk press.
        TestSupport.click(main, R.id.btn_serch_car);
        // a press within 3 s of the last one only replays that button's last result (the trunk: "opened")
        TestSupport.click(main, R.id.btn_rear);
        assertEquals("确定开启尾箱？", MainSupport.title(dialog()));
        confirm();
        // Asserted at once, without waiting: the replayed result is answered locally, and the
        // backend's trunk value stays 0.
        assertTrue(played(R.raw.send_out63));
        waitFor("lights flash", () -> main.findViewById(R.id.flash_light).getVisibility() == View.VISIBLE && played(R.raw.ring));
        assertEquals("0", status("trunk"));

        // Clearing the played list makes the next send_out63 check prove a new play, not the
        // earlier replay.
        forgetSounds();
        sleep(3000);
        TestSupport.click(main, R.id.btn_rear);
        confirm();
        waitFor("trunk opened", () -> played(R.raw.send_out63) && "1".equals(AppContext.carStatusMessage.getTrunk()));
        assertEquals("1", status("trunk"));

        // the device's push ends the cooldown at once
        TestSupport.idle();
        // Pressed without a sleep: the idle above lets the device push be handled first, so the
        // disarm is really sent.
        TestSupport.click(main, R.id.btn_disarm);
        waitFor("disarmed", () -> played(R.raw.send_out62) && "0".equals(AppContext.carStatusMessage.getIsInDefend()));
        assertEquals("0", status("isInDefend"));
        assertEquals(R.drawable.home_btn_disarm_on_sel, background(main.findViewById(R.id.btn_disarm)));
    }

    @Test
    public void aRefusedCommandSaysWhyAndItsFailureIsReplayed() {
        // An offline position makes the backend refuse the command. The app shows the offline
        // toast and plays send_out66, and the car stays unarmed.
        car.position.addProperty("onlineState", "0");
        TestSupport.click(main, R.id.btn_fortification);
        waitFor("refused", () -> "车辆不在线".equals(TestSupport.toast()) && played(R.raw.send_out66));
        assertEquals("0", status("isInDefend"));

        // after a device push has ended the cooldown, a press right after another one replays the refusal
        Backend.state().push(car, "29", "1", "小灯已打开");
        waitFor("light on", () -> "1".equals(AppContext.carStatusMessage.getSmallLight()));
        TestSupport.idle();
        forgetSounds();
        // Find car and then arm in quick succession. The arm press falls in the window, so it
        // replays its last result, the refusal, and the success clip send_out61 never plays.
        TestSupport.click(main, R.id.btn_serch_car);
        TestSupport.click(main, R.id.btn_fortification);
        assertTrue(played(R.raw.send_out66));
        assertFalse(played(R.raw.send_out61));
    }
}

/*
 * Drives the two switch screens through Robolectric. The voice-reminder screen keeps its settings
 * in VoiceStatusStore on the phone, and the test checks they survive relaunching the activity. The
 * DIP-switch screen is reached from the main menu; its state is loaded from and written to the
 * backend's car record, which the test reads back directly. Both tests begin with
 * TestSupport.setUp, and the DIP test also needs loggedIn to register a car first.
 */
package com.rendania.main;

import android.app.Dialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mh.library.bean.UserCarsMessage;
import com.mh.library.bean.VoiceStatus;
import com.rendania.TestSupport;
import com.rendania.api.VoiceStatusStore;
import com.rendania.app.AppContext;
import com.rendania.ui.DialCodeSwitchSettingsActivity;
import com.rendania.ui.MainActivity;
import com.rendania.ui.R;
import com.rendania.ui.StateSwitchActivity;
import com.rendania.view.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.State;

import static com.rendania.main.MainSupport.loggedIn;
import static com.rendania.main.MainSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The voice reminder switches (kept on the phone) and the device's DIP switches (kept on the server). */
@RunWith(RobolectricTestRunner.class)
public class SwitchScreensTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /**
     * ListView.getChildAt counts only attached child views, so the adapter position is shifted by
     * the first visible position. For example, with the first visible position at 0, position 1
     * maps to child 1. A position scrolled out of view gives null.
     */
    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void voiceRemindersAreShownToggledAndKept() {
        StateSwitchActivity screen = TestSupport.launch(StateSwitchActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.lv_remind_state);
        // The reminder list holds 28 rows, and switch1, the screen's overall switch, starts
        // checked.
        assertEquals(28, list.getAdapter().getCount());
        assertTrue(((SwitchButton) screen.findViewById(R.id.switch1)).isChecked());
        assertEquals("车辆未预约提醒", TestSupport.text(row(list, 0), R.id.remind_switch_title));
        SwitchButton first = (SwitchButton) row(list, 0).findViewById(R.id.remind_switch);
        assertTrue(first.isChecked());

        // Tapping the first row turns one reminder off. The loop checks every stored VoiceStatus:
        // only the entry with type id "3" may carry flag "0", and all others keep "1". This ties
        // row 0 to type id "3".
        first.performClick();
        assertEquals("修改成功", TestSupport.toast());
        for (VoiceStatus status : VoiceStatusStore.getVoiceStatusList()) {
            assertEquals(status.getTypeId().equals("3") ? "0" : "1", status.getVoiceFlag());
        }
        // Finishing the screen and launching a new one shows that the state is read back from the
        // store rather than kept in the old activity.
        screen.finish();

        StateSwitchActivity again = TestSupport.launch(StateSwitchActivity.class);
        ListView shown = (ListView) again.findViewById(R.id.lv_remind_state);
        assertFalse(((SwitchButton) row(shown, 0).findViewById(R.id.remind_switch)).isChecked());
        assertTrue(((SwitchButton) row(shown, 1).findViewById(R.id.remind_switch)).isChecked());
    }

    @Test
    public void dipSwitchesLoadChangeAndExplainThemselves() {
        // The returned record is the backend's own car, read later to see what the server stored.
        State.Car car = loggedIn();
        MainActivity main = MainSupport.main().get();
        TestSupport.click(main, R.id.showLeft_set_mean);
        TestSupport.click(main, R.id.lib_menu_dial_code);
        // The menu click only asks for a start; waitForStart hands back that Intent so the screen
        // is launched the way the menu requested.
        DialCodeSwitchSettingsActivity screen = TestSupport.launch(DialCodeSwitchSettingsActivity.class,
                TestSupport.waitForStart(main));
        ListView list = (ListView) screen.findViewById(R.id.terminal_settings_list);
        // Switches arrive asynchronously. Waiting for both the adapter count and the attached
        // child count makes sure row() finds real views.
        waitFor("switches listed", () -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        View vibration = row(list, 0);
        assertEquals("震动报警", TestSupport.text(vibration, R.id.type_name));
        assertTrue(((CheckBox) vibration.findViewById(R.id.tv1_on)).isChecked());
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.tv1_on)).isChecked());

        // The off and on boxes of a row act as a pair: clicking off unchecks on at once, before
        // the server answers.
        vibration.findViewById(R.id.tv1_off).performClick();
        assertFalse(((CheckBox) vibration.findViewById(R.id.tv1_on)).isChecked());
        waitFor("switch changed", () -> "修改指令下发成功".equals(TestSupport.toast()));
        // The server's first dial switch now has switchFlag "0", so the change reached the backend
        // and not just the view.
        assertEquals("0", car.list("dialSwitches").get(0).getAsJsonObject().get("switchFlag").getAsString());
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // After notifyDataSetChanged and an idle the rows are rebound, so the unchecked box must
        // come from the adapter's data.
        TestSupport.idle();
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.tv1_on)).isChecked());

        // The ask button of row 1 opens a dialog whose message text explains that switch.
        row(list, 1).findViewById(R.id.ask_selector).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("熄火锁门后自动设防", TestSupport.text(help.getWindow().getDecorView(), R.id.lib_alert_msg));

        // a car without a device: the server's refusal is shown
        AppContext.userCarsMessage = new UserCarsMessage();
        // An empty UserCarsMessage carries no device id, so the request lacks vehicleHWId and the
        // server's error text is shown as a toast.
        TestSupport.launch(DialCodeSwitchSettingsActivity.class);
        waitFor("refusal shown", () -> "缺少参数vehicleHWId".equals(TestSupport.toast()));
    }
}

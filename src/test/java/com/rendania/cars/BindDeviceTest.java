/*
 * Robolectric tests for the device activation screen, run against a chosen car whose device fields
 * have been removed from the Backend record. setUp builds that car, chooses it, logs in and
 * confirms the car list shows it with no device. typeDevice types a device number and then moves
 * focus away, which is when the screen looks up the device's phone. One test covers a successful
 * activation; the other covers the screen's checks, scanner results, an unknown device, a device
 * bound elsewhere and the help dialog.
 */
package com.rendania.cars;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.rendania.TestSupport;
import com.rendania.ui.BindCarManage;
import com.rendania.ui.MainActivity;
import com.rendania.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.State;

import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.text;
import static com.rendania.TestSupport.toast;
import static com.rendania.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: activate a device for the current car (BindCarManage). */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceTest {
    /**
     * A device number other than TestSupport.IMEI, for which the lookup is expected to return the
     * phone "13800000002".
     */
    private static final String DEVICE = "861234567890124";

    /**
     * The car set up in setUp, shared by both tests to read the Backend record after activation.
     */
    private String vehicleId;

    /** The user's chosen car has no device, as when the main screen offers to bind one. */
    @Before
    public void setUp() {
        TestSupport.setUp();
        String token = TestSupport.newUser();
        vehicleId = TestSupport.newCar(token, TestSupport.PLATE, TestSupport.IMEI);
        // The car is chosen because the screen is launched without extras and works on the chosen
        // car.
        TestSupport.api("vehicles/choseVehicle", "token", token, "vehicleId", vehicleId);
        // With both keys gone the car has no device, so hwId reads as an empty string later.
        Cars.car(vehicleId).info.remove("vehicleHWId");
        Cars.car(vehicleId).info.remove("equipmentId");
        Cars.login(token);
        assertEquals("未绑定设备", text(Cars.row(Cars.openList(1), 0), R.id.car_equipment));
    }

    /** Types the device number and leaves the field, which looks up the device's phone. */
    private static void typeDevice(Activity screen, String imei) {
        EditText field = (EditText) screen.findViewById(R.id.car_edit_imei);
        // Focusing the field first makes the later focus change away from it happen.
        field.requestFocus();
        field.setText(imei);
        screen.findViewById(R.id.car_edit_equipmentPhone).requestFocus();
    }

    @Test
    public void activateDevice() {
        // started by the main screen's prompt, without extras
        final BindCarManage screen = TestSupport.launch(BindCarManage.class);
        typeDevice(screen, DEVICE);
        TestSupport.waitUntil("the device's phone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13800000002".equals(Cars.text(screen, R.id.car_edit_equipmentPhone));
            }
        });
        // The phone is only filled after the lookup, so activation waits for it.
        click(screen, R.id.btn_activation);
        Intent home = TestSupport.waitForStart(screen);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("绑定成功", toast());
        State.Car car = Cars.car(vehicleId);
        assertEquals(DEVICE, car.hwId());
        assertEquals("13800000002", car.info.get("equipmentPhone").getAsString());
        // Activation stores a new equipmentId as well as the device number and phone.
        assertNotNull(car.info.get("equipmentId"));
    }

    @Test
    public void checksScanAndRefusals() {
        BindCarManage screen = TestSupport.launch(BindCarManage.class);
        // Empty fields are checked in order: device number first, then phone.
        click(screen, R.id.btn_activation);
        assertEquals("请输入设备号", toast());
        type(screen, R.id.car_edit_imei, DEVICE);
        click(screen, R.id.btn_activation);
        assertEquals("请输入设备电话", toast());

        click(screen, R.id.scan_img);
        ShadowActivity.IntentForResult scan = Cars.startedForResult(screen);
        // A four-digit scan result is refused and leaves the field unchanged.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "8612"));
        assertEquals("扫描失败，请重新扫描", toast());
        click(screen, R.id.scan_img);
        scan = Cars.startedForResult(screen);
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", TestSupport.IMEI));
        assertEquals(TestSupport.IMEI, Cars.text(screen, R.id.car_edit_imei));

        ShadowToast.reset();
        // A device number the Backend does not know gives a not-found toast when focus leaves the
        // field.
        typeDevice(screen, "861234567890999");
        assertEquals("未找到该设备", Cars.nextToast());

        // a device another car holds is refused
        TestSupport.newCar(TestSupport.newUser("driver02", "13800000002", "abc123"), "粤B99999", DEVICE);
        type(screen, R.id.car_edit_imei, DEVICE);
        type(screen, R.id.car_edit_equipmentPhone, "138-0000-0002");
        ShadowToast.reset();
        click(screen, R.id.btn_activation);
        assertEquals("该设备已被绑定", Cars.nextToast());
        assertEquals("", Cars.car(vehicleId).hwId());

        click(screen, R.id.btn_car_band_ask_selector);
        // The help button opens an alert dialog that holds the iv_center view.
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(help.findViewById(R.id.iv_center));
    }
}

/*
 * Exercises the Bluetooth control screen, its settings and password screens, and the QR scan
 * screen against a LockUnit that answers on the main thread. setUp resets the unit, switches the
 * shadow Bluetooth adapter on and grants location and camera permissions, so each test starts with
 * nothing linked. The helpers build on each other: scan taps the scan icon and reads the popup's
 * device list, pick taps the first row and answers the password dialog, and connect launches
 * BLEActivity and picks. Device time passes only when the test idles the main looper, so every
 * action is followed by run with enough time for the unit to answer.
 */
package com.rendania.ble;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.mh.library.network.ControlParams;
import com.mh.library.util.PrefsUtil;
import com.rendania.TestSupport;
import com.rendania.api.SoundPlayer;
import com.rendania.app.AppContext;
import com.rendania.ui.BLEActivity;
import com.rendania.ui.BlePasswordActivity;
import com.rendania.ui.BleSetActivity;
import com.rendania.ui.R;
import com.rendania.ui.ScanActivity;
import com.rendania.util.BleByteUtil;
import com.rendania.util.IntentConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import standin.backend.Backend;
import standin.ble.LockUnit;

import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.text;
import static com.rendania.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bluetooth control of the lock unit (stand-in), the Bluetooth settings screens and the QR scan screen. */
@RunWith(RobolectricTestRunner.class)
public class BleControlTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken after LockUnit.reset in each setUp, so the lock state and password left by one test do
     * not carry over to the next.
     */
    private LockUnit unit;

    @Before
    public void setUp() {
        TestSupport.setUp();
        LockUnit.reset();
        unit = LockUnit.get();
        // Tests that need Bluetooth off or location refused override these settings at their
        // start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /** Lets ms of device time pass on the main thread (the unit answers on it). */
    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs main-thread time on while network answers arrive, until the condition holds. */
    private static void waitFor(String what, final Callable<Boolean> condition) {
        TestSupport.waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll first advances 100 ms of main-thread time, so answers posted back by
                // network threads are delivered before the condition is tested.
                run(100);
                return condition.call();
            }
        });
    }

    /** Taps scan and returns the device list of the scan popup once the scan has run. */
    private ListView scan(BLEActivity ble) {
        click(ble, R.id.iv_scan_ble);
        // The scan is given 500 ms of device time before the most recent popup is read.
        run(500);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return (ListView) popup.getContentView().findViewById(R.id.list_device);
    }

    /** Scans, taps the first device found, and answers the password prompt when password is not null. */
    private void pick(BLEActivity ble, String password) {
        ListView list = scan(ble);
        // The row view is built from the adapter and clicked as position 0, the first device
        // found.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        run(500);
        // A null password answers no dialog, which is the case when a password for this address is
        // already saved.
        if (password != null) {
            type(ShadowDialog.getLatestDialog(), password);
        }
        // 2000 ms lets the connection and the password check finish.
        run(2000);
    }

    private BLEActivity connect(String password) {
        BLEActivity ble = TestSupport.launch(BLEActivity.class);
        pick(ble, password);
        return ble;
    }

    /** Types into the shown input dialog and confirms. */
    private static void type(Dialog dialog, String input) {
        ((EditText) dialog.findViewById(R.id.lib_input_edit)).setText(input);
        dialog.findViewById(R.id.lib_input_ok).performClick();
        TestSupport.idle();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared directly on the runtime class.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private boolean played(BLEActivity ble, int sound) throws Exception {
        // Reads BLEActivity's private soundPlayer and then its soundPool, whose shadow records
        // which raw resources were played.
        SoundPool pool = (SoundPool) field((SoundPlayer) field(ble, "soundPlayer"), "soundPool");
        return shadowOf(pool).wasResourcePlayed(sound);
    }

    // jobs 1-3: Bluetooth switched on, location permission asked (refused, then given), scan, pick, password asked for, then lock and unlock with the sound
    @Test
    public void scanConnectAndLockUnlock() throws Exception {
        // Starts with Bluetooth off and location refused so that both prompts are walked through.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<BLEActivity> controller = Robolectric.buildActivity(BLEActivity.class).setup();
        BLEActivity ble = controller.get();
        click(ble, R.id.iv_scan_ble);
        // With the adapter off, tapping scan asks the system to enable Bluetooth; the adapter is
        // switched on before RESULT_OK is fed back, as the system would do.
        ShadowActivity.IntentForResult enable = shadowOf(ble).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(ble).receiveResult(enable.intent, Activity.RESULT_OK, null);
        // Once Bluetooth is on, the screen asks for fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(ble).getLastRequestedPermission().requestedPermissions[0]);
        // Pausing and resuming while the permission is still refused makes the screen toast that
        // scanning needs location.
        controller.pause().resume();
        assertEquals("扫描蓝牙需要打开定位权限", toast());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ListView list = scan(ble);
        // Exactly one device, the unit, is listed, with its name and MAC address in the row.
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(unit.getName(), text(row, R.id.txt_name));
        assertEquals(unit.getMac(), text(row, R.id.txt_mac));

        list.performItemClick(row, 0, 0);
        run(500);
        type(ShadowDialog.getLatestDialog(), "123456");
        run(2000);
        assertEquals("已连接:" + unit.getName(), text(ble.getWindow().getDecorView(), R.id.tv_ble_state));
        assertEquals("验证成功", alert());
        // A verified password is saved in PrefsUtil under the unit's MAC address.
        assertEquals("123456", PrefsUtil.get(app, unit.getMac(), ""));

        click(ble, R.id.iv_send_ble_lock);
        // 1500 ms covers the command and the unit's answer; lock and unlock each play their own
        // raw sound.
        run(1500);
        assertTrue(unit.isLocked());
        assertTrue(played(ble, R.raw.send_out61));
        click(ble, R.id.iv_send_ble_unlock);
        run(1500);
        assertFalse(unit.isLocked());
        assertTrue(played(ble, R.raw.send_out62));
    }

    // job 2: the password is kept per address; a wrong one resets the link, five lock the unit out
    @Test
    public void passwordKeptPerAddressWrongOneRefused() {
        BLEActivity ble = connect("111111");
        // 111111 is wrong for the unit, so the link is reset and nothing is saved for the address.
        assertEquals("密码错误请重新连接蓝牙设备", alert());
        assertEquals("未连接", text(ble.getWindow().getDecorView(), R.id.tv_ble_state));
        assertEquals("", PrefsUtil.get(app, unit.getMac(), ""));

        pick(ble, "123456");
        assertEquals("123456", PrefsUtil.get(app, unit.getMac(), ""));
        // connect(null) answers no prompt, so this link relies on the password saved by the
        // previous pick.
        BLEActivity again = connect(null);
        assertEquals("已连接:" + unit.getName(), text(again.getWindow().getDecorView(), R.id.tv_ble_state));

        // lock and unlock are not sent before the password is verified
        unit.setPassword("999999");
        // The saved 123456 no longer matches the unit's new password, so the lock command must not
        // reach the unit.
        BLEActivity third = connect(null);
        click(third, R.id.iv_send_ble_lock);
        run(1500);
        assertFalse(unit.isLocked());
        // After these four wrong entries the unit reports five failed attempts and a ten-minute
        // freeze.
        for (int i = 0; i < 4; i++) {
            pick(third, "111111");
        }
        assertEquals("密码输入错误5次,冻结剩余时间10分钟", alert());
    }

    // jobs 4-5: the new password handed back by the settings screen is sent; remote learning
    @Test
    public void changePasswordAndLearnRemote() {
        BLEActivity ble = connect("123456");
        click(ble, R.id.tv_title_right);
        // The settings screen is opened for a result with a blePassword extra.
        ShadowActivity.IntentForResult settings = shadowOf(ble).getNextStartedActivityForResult();
        assertEquals("11111111", settings.intent.getStringExtra("blePassword"));
        BleSetActivity set = TestSupport.launch(BleSetActivity.class, settings.intent);
        click(set, R.id.tv_set_ble_password);
        // A five-digit entry is refused with a toast; the next input dialog then takes six digits
        // and finishes the screen with result code 1.
        type(ShadowDialog.getLatestDialog(), "65432");
        assertEquals("请输入六位蓝牙密码", toast());
        type(ShadowDialog.getLatestDialog(), "654321");
        assertTrue(set.isFinishing());
        assertEquals(1, shadowOf(set).getResultCode());
        // The result is handed back by the test as the system would on return; BLEActivity then
        // sends the password to the unit and saves it under the MAC address.
        shadowOf(ble).receiveResult(settings.intent, 1, shadowOf(set).getResultIntent());
        run(500);
        assertEquals("654321", unit.getPassword());
        assertEquals("654321", PrefsUtil.get(app, unit.getMac(), ""));
        assertEquals("密码修改成功", alert());

        click(ble, R.id.tv_title_right);
        settings = shadowOf(ble).getNextStartedActivityForResult();
        set = TestSupport.launch(BleSetActivity.class, settings.intent);
        click(set, R.id.tv_remote_learn);
        // Remote learning finishes the screen with result code 3, which BLEActivity turns into one
        // learn command to the unit.
        assertEquals(3, shadowOf(set).getResultCode());
        shadowOf(ble).receiveResult(settings.intent, 3, shadowOf(set).getResultIntent());
        run(1500);
        assertEquals(1, unit.getLearnCount());
        assertTrue(alert().startsWith("请在10秒内按下遥控器任意键"));

        // without a verified link the settings screen refuses learning and the password hand-back
        BleSetActivity unlinked = TestSupport.launch(BleSetActivity.class, new Intent(app, BleSetActivity.class).putExtra("blePassword", ""));
        // With the extra empty, both actions are refused with alerts instead of finishing the
        // screen.
        click(unlinked, R.id.tv_remote_learn);
        assertEquals("请连接蓝牙设备否则不能学习遥控器", alert());
        click(unlinked, R.id.tv_set_ble_password);
        assertEquals("请连接蓝牙设备或登录app，否则不能设置蓝牙密码", alert());
    }

    // job 6: the link is reset when the unit goes out of range, and dropped when the screen closes
    @Test
    public void disconnectOnErrorAndExit() {
        // Built with a controller so the screen can be destroyed at the end.
        ActivityController<BLEActivity> controller = Robolectric.buildActivity(BLEActivity.class).setup();
        BLEActivity ble = controller.get();
        pick(ble, "123456");
        // Taking the unit out of range drops the link within 100 ms and hides it from a new scan.
        unit.setInRange(false);
        run(100);
        assertEquals("未连接", text(ble.getWindow().getDecorView(), R.id.tv_ble_state));
        assertEquals(0, scan(ble).getCount());

        unit.setInRange(true);
        // Back in range, the saved password connects without a prompt.
        pick(ble, null);
        assertEquals("已连接:" + unit.getName(), text(ble.getWindow().getDecorView(), R.id.tv_ble_state));
        controller.pause().stop().destroy();
        // The unit is asked directly after the screen is destroyed, so the reply shows what
        // leaving the screen left on the unit.
        byte[] reply = unit.answer(BleByteUtil.getControlKeyRequest());
        assertEquals((byte) 0xB6, reply[2]);
        assertEquals(3, reply[3]);
    }

    // job 4: the unit's name and password set through the server, confirmed by the device's push
    @Test
    public void nameAndPasswordThroughServer() {
        String car = KeysContactsTest.logIn();
        // Server-side name setting needs AppContext.foreground true; with it false the screen
        // refuses, as the end of this test checks.
        AppContext.foreground = true;
        BleSetActivity set = TestSupport.launch(BleSetActivity.class);
        click(set, R.id.tv_set_ble_name);
        type(ShadowDialog.getLatestDialog(), "MYCAR01");
        waitFor("name confirmed", toastIs("蓝牙名称设置成功"));
        assertEquals("MYCAR01", settings(car).get("bleName").getAsString());

        click(set, R.id.tv_set_ble_password);
        type(ShadowDialog.getLatestDialog(), "654321");
        waitFor("password confirmed", toastIs("蓝牙密码设置成功"));
        // The server holds the password with each digit as a two-character pair: 654321 becomes
        // 060504030201.
        assertEquals("060504030201", settings(car).get("blePassword").getAsString());
        // the server handed both to the car's unit: it takes the new password on connect
        BLEActivity ble = connect("654321");
        assertEquals("已连接:MYCAR01", text(ble.getWindow().getDecorView(), R.id.tv_ble_state));

        AppContext.foreground = false;
        click(set, R.id.tv_set_ble_name);
        assertEquals("请登录app，否则不能设置蓝牙名称", alert());
    }

    // job 7: enter and confirm a password; to the server without the extra, handed back with it
    @Test
    public void blePasswordEnteredAndConfirmed() {
        String car = KeysContactsTest.logIn();
        // Built with a controller so the finished screen can be destroyed later.
        ActivityController<BlePasswordActivity> first = Robolectric.buildActivity(BlePasswordActivity.class).setup();
        BlePasswordActivity screen = first.get();
        TestSupport.type(screen, R.id.et_ble_password, "12345");
        click(screen, R.id.btn_change_ble_password);
        assertEquals("请输入六位蓝牙密码", toast());
        TestSupport.type(screen, R.id.et_ble_password, "123456");
        TestSupport.type(screen, R.id.et_ble_password_again, "123457");
        click(screen, R.id.btn_change_ble_password);
        assertEquals("两次输入的密码不一致", toast());
        TestSupport.type(screen, R.id.et_ble_password_again, "123456");
        click(screen, R.id.btn_change_ble_password);
        final BlePasswordActivity shown = screen;
        // The screen finishes only after the confirmation arrives, so finishing is the condition;
        // 123456 is then held as 010203040506.
        waitFor("password confirmed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.isFinishing();
            }
        });
        assertEquals("蓝牙密码设置成功", toast());
        assertEquals("010203040506", settings(car).get("blePassword").getAsString());
        // the finished screen goes as the system ends it (its server answer may come after the push)
        first.pause().stop().destroy();

        // With the BLE_PASSWORD extra, the screen finishes with result code 1 and the new password
        // in its result intent, instead of going to the server.
        BlePasswordActivity handBack = TestSupport.launch(BlePasswordActivity.class,
                new Intent(app, BlePasswordActivity.class).putExtra(IntentConstants.BLE_PASSWORD, "11111111"));
        TestSupport.type(handBack, R.id.et_ble_password, "246810");
        TestSupport.type(handBack, R.id.et_ble_password_again, "246810");
        click(handBack, R.id.btn_change_ble_password);
        assertEquals(1, shadowOf(handBack).getResultCode());
        assertEquals("246810", shadowOf(handBack).getResultIntent().getStringExtra(IntentConstants.BLE_PASSWORD));

        // no push reaches a login without a push id: leaving during the wait for the unit ends it
        ControlParams.token = TestSupport.api("login", "userName", TestSupport.USER, "password", TestSupport.PASSWORD,
                "deviceId", "", "registrationId", "");
        ActivityController<BlePasswordActivity> left = Robolectric.buildActivity(BlePasswordActivity.class).setup();
        final BlePasswordActivity waiting = left.get();
        TestSupport.type(waiting, R.id.et_ble_password, "135790");
        TestSupport.type(waiting, R.id.et_ble_password_again, "135790");
        click(waiting, R.id.btn_change_ble_password);
        waitFor("the wait for the unit", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // True once the screen has posted its timeoutTask to its handler, that is, once it
                // is waiting for the unit.
                return ((Handler) field(waiting, "handler")).hasCallbacks((Runnable) field(waiting, "timeoutTask"));
            }
        });
        left.pause().stop().destroy();
        ShadowToast.reset();
        // After destroy, 16 seconds of main-thread time must pass without any toast, so the
        // pending timeout must not fire on the dead screen.
        run(16000);
        assertNull(toast());
    }

    // job 8: the scan screen returns the scanned text; the camera comes back after the screen stops;
    // an empty scan keeps the screen scanning
    @Test
    public void qrScanReturnsText() {
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scan = controller.get();
        ZXingView camera = (ZXingView) scan.findViewById(R.id.zxingview);
        controller.pause().stop();
        // While the screen is stopped the camera reports no scan; after restart, start and resume
        // the same text is accepted.
        assertFalse(camera.scanForTest("KEY-0001"));
        controller.restart().start().resume();
        assertTrue(camera.scanForTest("KEY-0001"));
        TestSupport.idle();
        // A scan finishes with RESULT_OK and the scanned text in the result extra.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("KEY-0001", shadowOf(scan).getResultIntent().getStringExtra("result"));
        assertTrue(scan.isFinishing());

        ScanActivity empty = TestSupport.launch(ScanActivity.class);
        ((ZXingView) empty.findViewById(R.id.zxingview)).scanForTest("");
        TestSupport.idle();
        assertEquals("扫描失败请重试", toast());
        assertFalse(empty.isFinishing());
        assertNull(shadowOf(empty).getResultIntent());
    }

    /**
     * Builds a fresh condition comparing the latest toast with text, for use with waitFor.
     */
    private static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        };
    }

    /**
     * Reads the settings JSON the backend keeps for vehicleId.
     */
    private static JsonObject settings(String vehicleId) {
        return Backend.state().cars.get(vehicleId).settings;
    }
}

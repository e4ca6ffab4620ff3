/*
 * Tests the car screens that work through the server for the car chosen at login: the door keypad
 * password, key binding, collision alert contacts and after-sale numbers. setUp calls logIn, which
 * registers the test user, logs in with this install's push id, creates and chooses a car, loads
 * it into the app, and leaves the token in ControlParams.token for the screens. Tests drive
 * screens by view id and use waitFor, which advances the main looper 100 ms per poll until a
 * condition holds. They then compare what the screens show with what Backend.state() holds for the
 * car. The keypad, enter, row and action helpers reproduce the user's gestures on the keypad,
 * lists and action sheets.
 */
package com.rendania.ble;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.mh.library.network.ControlParams;
import com.rendania.TestSupport;
import com.rendania.app.AppContext;
import com.rendania.ui.AfterSaleTellActivity;
import com.rendania.ui.CollisionAlertContactAddActivity;
import com.rendania.ui.CollisionAlertContactListActivity;
import com.rendania.ui.DoorPasswordActivity;
import com.rendania.ui.R;
import com.rendania.ui.RemoteAddActivity;
import com.rendania.ui.RemoteListActivity;
import com.rendania.ui.ScanActivity;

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

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.jpush.android.api.JPushInterface;
import standin.backend.Backend;

import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.text;
import static com.rendania.TestSupport.toast;
import static com.rendania.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Door keypad password, keys, collision contacts and after-sale phone numbers of the chosen car. */
@RunWith(RobolectricTestRunner.class)
public class KeysContactsTest {
    /**
     * Set by setUp for each test; held and the backend checks look the car up by it.
     */
    private String vehicleId;

    @Before
    public void setUp() {
        TestSupport.setUp();
        vehicleId = logIn();
    }

    /**
     * A user logged in with this install's push id, whose chosen car is AppContext.userCarsMessage
     * as the car list gives it; returns its vehicleId.
     */
    static String logIn() {
        TestSupport.newUser();
        // The registrationId is the push id Robolectric's install reports, so pushes addressed to
        // this login can reach the app; a login with an empty one receives none.
        String token = TestSupport.api("login", "userName", TestSupport.USER, "password", TestSupport.PASSWORD,
                "deviceId", "", "registrationId", JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()));
        String vehicleId = TestSupport.newCar(token, TestSupport.PLATE, TestSupport.IMEI);
        TestSupport.serviceTerm(vehicleId);
        TestSupport.api("vehicles/choseVehicle", "token", token, "vehicleId", vehicleId);
        // The token is stored for the screens before TestSupport.loadCar puts the chosen car into
        // the app.
        ControlParams.token = token;
        TestSupport.loadCar();
        return vehicleId;
    }

    /**
     * Returns the named list, such as contacts, that the backend keeps for the test car.
     */
    private JsonArray held(String list) {
        return Backend.state().cars.get(vehicleId).list(list);
    }

    /** Waits until the backend holds the given door password, that is until the send has reached it. */
    private void waitForStoredPassword(final String password) {
        waitFor("the send of " + password, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // has() is tested first because the key is absent until the first send reaches the
                // backend, and Gson's get returns null for a missing member, so getAsString would
                // throw.
                return Backend.state().cars.get(vehicleId).settings.has("keyboardPassword")
                        && password.equals(Backend.state().cars.get(vehicleId).settings.get("keyboardPassword").getAsString());
            }
        });
    }

    private static void waitFor(String what, final Callable<Boolean> condition) {
        TestSupport.waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        });
    }

    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static Callable<Boolean> rows(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts adapter items rather than laid-out children, so the check holds before
                // any layout.
                return list.getAdapter().getItemCount() == count;
            }
        };
    }

    /** The row at position, laid out as on screen. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView creates no view holders until it is measured and laid out; a fixed 480 by
        // 800 pass does both so the holder can be found. A position with no laid-out row yields
        // null and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the action named in the shown action sheet. */
    private static void action(String name) {
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lib_action_items);
        // Clicks every child whose text equals name; a name that is not present clicks nothing.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (name.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }
        TestSupport.idle();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void keypad(DoorPasswordActivity screen, String digits) {
        // Index i holds the id of key i, so digit - '0' picks the key: '7' - '0' is 7. Only the
        // characters 0 to 9 are valid; any other character falls outside the array.
        int[] keys = {R.id.lib_key_0, R.id.lib_key_1, R.id.lib_key_2, R.id.lib_key_3, R.id.lib_key_4,
                R.id.lib_key_5, R.id.lib_key_6, R.id.lib_key_7, R.id.lib_key_8, R.id.lib_key_9};
        for (char digit : digits.toCharArray()) {
            click(screen, keys[digit - '0']);
        }
    }

    // job 9: six digits twice on the keypad, sent, then polled until the unit reports them
    @Test
    public void doorPasswordSetAndConfirmed() {
        final DoorPasswordActivity screen = TestSupport.launch(DoorPasswordActivity.class);
        enter(screen, "123456", "123456");
        waitFor("password confirmed", finished(screen));
        assertEquals(screen.getString(R.string.door_password_success), toast());
        // The backend holds the door password with 00 appended: 123456 becomes 12345600.
        assertEquals("12345600", Backend.state().cars.get(vehicleId).settings.get("keyboardPassword").getAsString());
    }

    // job 9 rules: a second entry that differs starts again; a refused send is told and starts again
    @Test
    public void doorPasswordMismatchAndRefusal() {
        final DoorPasswordActivity screen = TestSupport.launch(DoorPasswordActivity.class);
        // A second entry that differs shows the prompt hint, and the screen asks for the first
        // entry again.
        enter(screen, "123456", "654321");
        waitFor("mismatch shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.tv_prompt_hint).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("请输入密码", text(screen.getWindow().getDecorView(), R.id.tv_hint));

        // Removing the car from the backend makes the send fail, so the failure toast shows and
        // the screen stays open.
        Backend.state().cars.remove(vehicleId);
        enter(screen, "111111", "111111");
        waitFor("refusal told", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getString(R.string.send_door_password_fail).equals(toast());
            }
        });
        assertFalse(screen.isFinishing());
    }

    /** Enters the first digits on the keypad, waits for the second entry to be asked, then enters the second. */
    private static void enter(final DoorPasswordActivity screen, String first, String second) {
        // The second digits are typed only after the hint asks for the password again.
        keypad(screen, first);
        waitFor("second entry asked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请再次输入密码".equals(text(screen.getWindow().getDecorView(), R.id.tv_hint));
            }
        });
        keypad(screen, second);
    }

    /** Enters the digits twice on the keypad; returns once the send has started (its dialog shown). */
    private static Dialog enterTwice(final DoorPasswordActivity screen, String digits) {
        // Returns the loading dialog so the caller can check that it is dismissed when the wait
        // ends.
        enter(screen, digits, digits);
        waitFor("the send", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    // job 9 rules: the wait for the unit ends when the network goes, and when the screen is left
    @Test
    public void doorPasswordWaitEndsOnNetworkLossOrLeaving() throws Exception {
        final DoorPasswordActivity screen = TestSupport.launch(DoorPasswordActivity.class);
        Dialog loading = enterTwice(screen, "123456");
        // Once the backend holds the password, the send has completed and the screen is waiting
        // for the unit.
        waitForStoredPassword("12345600");
        // Going offline during that wait must end it with the network-lost toast, dismiss the
        // dialog and reset the hint.
        TestSupport.online(false);
        waitFor("the loss told", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getString(R.string.network_dissmiss).equals(toast());
            }
        });
        assertFalse(loading.isShowing());
        assertEquals("请输入密码", text(screen.getWindow().getDecorView(), R.id.tv_hint));

        TestSupport.online(true);
        ActivityController<DoorPasswordActivity> left = Robolectric.buildActivity(DoorPasswordActivity.class).setup();
        loading = enterTwice(left.get(), "654321");
        // Leaving the screen during the send dismisses the dialog at once.
        left.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // the send's late answer starts no check: none runs into the lost network
        waitForStoredPassword("65432100");
        TestSupport.online(false);
        // The sleep gives the send's answer time to return from its background thread before the
        // toasts are cleared and four seconds of main-thread time run.
        Thread.sleep(200);
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(toast());
        // The network is restored so that later tests start online.
        TestSupport.online(true);
    }

    // job 10: bind a key by scanned code, see it listed, rename it, delete it
    @Test
    public void keysBoundRenamedDeleted() {
        ActivityController<RemoteListActivity> controller = Robolectric.buildActivity(RemoteListActivity.class).setup();
        RemoteListActivity keys = controller.get();
        RecyclerView list = (RecyclerView) keys.findViewById(R.id.rcv_remote_list);
        // A new car has no keys.
        assertEquals(0, list.getAdapter().getItemCount());
        click(keys, R.id.iv_title_right);
        Intent started = shadowOf(keys).getNextStartedActivity();
        assertEquals(RemoteAddActivity.class.getName(), started.getComponent().getClassName());

        // The list screen is stopped while the add screen is in front, and restarting it later
        // makes it show the new key.
        controller.pause().stop();
        // The camera permission lets the add screen open the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RemoteAddActivity add = TestSupport.launch(RemoteAddActivity.class, started);
        click(add, R.id.iv_scan_remote);
        ShadowActivity.IntentForResult scanning = shadowOf(add).getNextStartedActivityForResult();
        ScanActivity scan = TestSupport.launch(ScanActivity.class, scanning.intent);
        ((ZXingView) scan.findViewById(R.id.zxingview)).scanForTest("K0001");
        TestSupport.idle();
        // The scan's result is handed back to the add screen by the test, which fills in the key
        // code.
        shadowOf(add).receiveResult(scanning.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("K0001", text(add.getWindow().getDecorView(), R.id.et_remote_code));
        type(add, R.id.et_remote_name, "主钥匙");
        click(add, R.id.btn_add);
        waitFor("key bound", finished(add));
        assertEquals("绑定成功", toast());

        controller.restart().start().resume();
        waitFor("key listed", rows(list, 1));
        assertEquals("主钥匙", text(row(list, 0), R.id.tv_remote_name));
        // The key code is shown in parentheses.
        assertEquals("(K0001)", text(row(list, 0), R.id.tv_remote_code));

        // Tapping a row opens an action sheet; renaming goes through an input dialog.
        row(list, 0).performClick();
        action("修改名称");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.lib_input_edit)).setText("备用钥匙");
        rename.findViewById(R.id.lib_input_ok).performClick();
        waitFor("renamed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "修改成功".equals(toast());
            }
        });
        assertEquals("备用钥匙", text(row(list, 0), R.id.tv_remote_name));
        // The backend keeps keys in the keyinfos array of the car's info, named by aliasName.
        assertEquals("备用钥匙", Backend.state().cars.get(vehicleId).info.getAsJsonArray("keyinfos")
                .get(0).getAsJsonObject().get("aliasName").getAsString());

        row(list, 0).performClick();
        action("删除");
        confirm();
        waitFor("deleted", rows(list, 0));
        assertEquals(0, Backend.state().cars.get(vehicleId).info.getAsJsonArray("keyinfos").size());
    }

    // job 10 rules: two keys at most, on the list screen and on the server; both fields needed
    @Test
    public void twoKeysAtMost() {
        String token = ControlParams.token;
        // Two keys are bound directly through the API, filling the limit before any screen opens.
        TestSupport.api("vehicles/boundKey", "token", token, "vehicleId", vehicleId, "keyCode", "K1", "aliasName", "一");
        TestSupport.api("vehicles/boundKey", "token", token, "vehicleId", vehicleId, "keyCode", "K2", "aliasName", "二");

        RemoteAddActivity add = TestSupport.launch(RemoteAddActivity.class);
        type(add, R.id.et_remote_code, "K3");
        click(add, R.id.btn_add);
        // Without a name the add is refused locally; with a name, the server refuses a third key
        // and the screen stays open.
        assertEquals("请输入遥控器名称", toast());
        type(add, R.id.et_remote_name, "三");
        click(add, R.id.btn_add);
        waitFor("refusal shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "只能绑定两把液晶钥匙".equals(toast());
            }
        });
        assertFalse(add.isFinishing());

        // Reloading the car lets the list screen see the two keys and refuse to open the add
        // screen.
        TestSupport.loadCar();
        RemoteListActivity keys = TestSupport.launch(RemoteListActivity.class);
        click(keys, R.id.iv_title_right);
        assertEquals("只能绑定两把液晶钥匙", alert());
        assertNull(shadowOf(keys).getNextStartedActivity());
    }

    // job 11: list, add through the add screen, delete
    @Test
    public void contactsListedAddedDeleted() {
        // One contact is added through the API, so the list starts with one row.
        TestSupport.api("vehicles/rescueTelephoneSetting", "token", ControlParams.token, "vehicleId", vehicleId,
                "phoneName", "张三", "phoneNumber", "13900000001");
        CollisionAlertContactListActivity contacts = TestSupport.launch(CollisionAlertContactListActivity.class);
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.recy_collision_contact);
        waitFor("contacts listed", rows(list, 1));
        assertEquals("张三", text(row(list, 0), R.id.tv_alert_contact_name));
        assertEquals("(13900000001)", text(row(list, 0), R.id.tv_alert_contact_phone));

        click(contacts, R.id.iv_title_right);
        ShadowActivity.IntentForResult adding = shadowOf(contacts).getNextStartedActivityForResult();
        CollisionAlertContactAddActivity add = TestSupport.launch(CollisionAlertContactAddActivity.class, adding.intent);
        type(add, R.id.edit_alert_contact_name, "李四");
        type(add, R.id.edit_alert_contact_phone, "1390000");
        click(add, R.id.btn_add);
        // A seven-digit phone number is refused locally.
        assertEquals("请输入正确的联系人电话", toast());
        type(add, R.id.edit_alert_contact_phone, "13900000002");
        click(add, R.id.btn_add);
        waitFor("contact added", finished(add));
        // The add screen's result is handed back by the test, and the list shows the new contact
        // as its second row.
        shadowOf(contacts).receiveResult(adding.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("李四", text(row(list, 1), R.id.tv_alert_contact_name));
        assertEquals(2, held("contacts").size());

        click(contacts, R.id.iv_title_right);
        // With two contacts, the list refuses a third.
        assertEquals("只能添加两个联系人", alert());

        row(list, 0).performClick();
        action("删除");
        // The confirmation message names the contact.
        assertEquals("是否删除张三", alert());
        confirm();
        waitFor("contact deleted", rows(list, 1));
        // The remaining contact is the one added on screen.
        assertEquals("13900000002", held("contacts").get(0).getAsJsonObject().get("phoneNumber").getAsString());
    }

    // job 11 rules: the server refuses a third contact and a doubled one, and the add screen shows why
    @Test
    public void contactRefusalsShown() {
        TestSupport.api("vehicles/rescueTelephoneSetting", "token", ControlParams.token, "vehicleId", vehicleId,
                "phoneName", "张三", "phoneNumber", "13900000001");
        final CollisionAlertContactAddActivity add = TestSupport.launch(CollisionAlertContactAddActivity.class);
        type(add, R.id.edit_alert_contact_name, "张三");
        type(add, R.id.edit_alert_contact_phone, "13900000001");
        // The same name and number as the existing contact are refused as a duplicate.
        click(add, R.id.btn_add);
        waitFor("doubled refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该联系人已存在".equals(toast());
            }
        });
        // A second contact added through the API brings the count to two, so the next attempt is
        // refused as a third.
        TestSupport.api("vehicles/rescueTelephoneSetting", "token", ControlParams.token, "vehicleId", vehicleId,
                "phoneName", "李四", "phoneNumber", "13900000002");
        type(add, R.id.edit_alert_contact_phone, "13900000003");
        click(add, R.id.btn_add);
        waitFor("third refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "只能添加两个联系人".equals(toast());
            }
        });
        assertFalse(add.isFinishing());
        assertEquals(2, held("contacts").size());
    }

    // job 12: the organisation's after-sale numbers (unnamed ones under a default name), then dial one
    @Test
    public void afterSaleNumbersDialed() {
        AfterSaleTellActivity screen = TestSupport.launch(AfterSaleTellActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.lv_call_center);
        waitFor("numbers listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 2;
            }
        });
        // The number at position 1 has no name of its own, so it shows under the default name.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("售后电话", text(second, R.id.tv_call_name));
        assertEquals("4000000002", text(second, R.id.tv_call_number));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("售后服务热线", text(first, R.id.tv_call_name));

        // Tapping a number asks for confirmation and then starts ACTION_DIAL with a tel: URI,
        // which opens the dialer rather than placing the call.
        list.performItemClick(first, 0, 0);
        assertEquals("是否拨打此号码？", alert());
        confirm();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000001", dial.getDataString());

        // a car of another organisation gets that organisation's numbers
        Backend.state().cars.get(vehicleId).info.addProperty("orgCode", "7317772");
        TestSupport.loadCar();
        final ListView other = (ListView) TestSupport.launch(AfterSaleTellActivity.class).findViewById(R.id.lv_call_center);
        waitFor("the other numbers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return other.getCount() == 1;
            }
        });
        assertEquals("4000000101", text(other.getAdapter().getView(0, null, other), R.id.tv_call_number));
    }
}

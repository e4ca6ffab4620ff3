/*
 * Tests the co-owner flow. The owner uses the car list's sharing option to get a QR dialog with an
 * encoded car id, and a second user then enters that id, the owner's phone and the owner's SMS
 * code on the binding screen. setUp gives each test a fresh backend with one owner and one car,
 * held in the two fields. Cars.login swaps the token between users, so where it is called decides
 * who each request runs as. The second test feeds scan results in directly and walks through the
 * screen's local checks and the server's refusals.
 */
package com.rendania.cars;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendania.TestSupport;
import com.rendania.ui.MainActivity;
import com.rendania.ui.R;
import com.rendania.ui.SmsBindUserCar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.Backend;
import standin.backend.State;

import static com.rendania.TestSupport.PHONE;
import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.toast;
import static com.rendania.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the owner shares the car's id (QR code); another user binds as co-owner with the owner's SMS code. */
@RunWith(RobolectricTestRunner.class)
public class CoOwnerTest {
    /**
     * Login token of the first user, as returned by newUser and passed to Cars.login; this user
     * owns the one car made in setUp.
     */
    private String owner;
    private String vehicleId;

    @Before
    public void setUp() {
        // The backend must be reset before the user and car are made, so that each test starts
        // with exactly one car.
        TestSupport.setUp();
        owner = TestSupport.newUser();
        vehicleId = TestSupport.newCar(owner, TestSupport.PLATE, TestSupport.IMEI);
    }

    /**
     * Fills in phone and code, clears any earlier toast and submits. The reset has to come before
     * the click: otherwise nextToast could return a leftover toast at once instead of this
     * submit's answer.
     */
    private static String bind(SmsBindUserCar screen, String phone, String code) {
        type(screen, R.id.editcar_user_phone, phone);
        type(screen, R.id.editcar_user_code, code);
        ShadowToast.reset();
        click(screen, R.id.btn_finish);
        return Cars.nextToast();
    }

    @Test
    public void shareAndBindAsCoOwner() {
        Cars.login(owner);
        // Expects exactly one car (the one made in setUp), taps row 0 and chooses the co-owner
        // sharing option from its action sheet.
        Cars.option(Cars.openList(1), 0, "副车主授权");
        AlertDialog qr = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());
        // The id shown to other users is the vehicle id XORed with a fixed constant, and the
        // binding screen takes that form rather than the raw id; for example, vehicle id 5 gives
        // 81910215 ^ 5 = 81910210.
        String shared = String.valueOf(Integer.parseInt(vehicleId) ^ 0x4E1D9C7);
        assertEquals("车辆ID：" + shared, ((TextView) qr.findViewById(R.id.tv_vehicle_id)).getText().toString());

        // Switches to a second user with a different phone. The owner's PHONE is typed below, so
        // the code goes to the owner and not to this user.
        Cars.login(TestSupport.newUser("driver02", "13800000002", "abc123"));
        final SmsBindUserCar screen = TestSupport.launch(SmsBindUserCar.class);
        type(screen, R.id.et_vehicle_id, shared);
        type(screen, R.id.editcar_user_phone, PHONE);
        click(screen, R.id.btn_getcode);
        // The get-code button turns disabled once the code request is accepted and the countdown
        // runs; only after that does the backend hold a code to read.
        TestSupport.waitUntil("the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !screen.findViewById(R.id.btn_getcode).isEnabled();
            }
        });
        // Reads the code issued for the owner's phone under type "4"; the test relies on the
        // get-code tap having requested that type.
        type(screen, R.id.editcar_user_code, Backend.state().smsCode(PHONE, "4"));
        click(screen, R.id.btn_finish);
        // A successful bind is seen as the screen starting the main activity.
        Intent home = TestSupport.waitForStart(screen);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        State.User coOwner = Backend.state().user("driver02");
        State.Car car = Cars.car(vehicleId);
        // ownerFlag "0" in the car as the new user sees it marks a co-owner (TransferCarTest
        // expects "1" for an owner), and the bind also makes this car the new user's chosen one.
        assertEquals("0", car.viewFor(coOwner).get("ownerFlag").getAsString());
        assertEquals(vehicleId, coOwner.chosen);
    }

    @Test
    public void scanChecksAndRefusals() {
        // Only the second user is logged in here; the owner never opens a screen in this test.
        Cars.login(TestSupport.newUser("driver02", "13800000002", "abc123"));
        SmsBindUserCar screen = TestSupport.launch(SmsBindUserCar.class);
        String shared = String.valueOf(Integer.parseInt(vehicleId) ^ 0x4E1D9C7);
        click(screen, R.id.iv_scan_vehicle_id);
        // The scanner is answered directly with a JSON result that carries the shared id, and that
        // id is expected to fill the id field.
        shadowOf(screen).receiveResult(Cars.startedForResult(screen).intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"vehicleId\":" + shared + "}"));
        assertEquals(shared, Cars.text(screen, R.id.et_vehicle_id));
        click(screen, R.id.iv_scan_vehicle_id);
        // A result that is not this JSON shape is refused with a toast.
        shadowOf(screen).receiveResult(Cars.startedForResult(screen).intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "http://example.org"));
        assertEquals("请扫描正确的车辆信息二维码", toast());

        // These checks run on the phone before any request: first an empty phone, then a 10-digit
        // phone on get-code, then an empty code.
        click(screen, R.id.btn_finish);
        assertEquals("请输入车主手机号码", toast());
        type(screen, R.id.editcar_user_phone, "1380000000");
        click(screen, R.id.btn_getcode);
        assertEquals("手机号码格式输入不正确", toast());
        type(screen, R.id.editcar_user_code, "");
        click(screen, R.id.btn_finish);
        assertEquals("请输入车主验证码", toast());
        // A non-numeric id is refused as well, and the loading dialog must not stay open after
        // that refusal.
        type(screen, R.id.et_vehicle_id, "A" + shared);
        assertEquals("请输入正确的车辆ID", bind(screen, PHONE, "123456"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(screen, R.id.et_vehicle_id, shared);

        // Requests a real code for the owner's phone, so that the two server refusals below run
        // against an existing code.
        TestSupport.api("reqSmsCode", "phone", PHONE, "type", "4");
        assertEquals("车主手机号不正确", bind(screen, "13800000002", Backend.state().smsCode(PHONE, "4")));
        // The wrong code is "000000" unless the issued code is exactly that, in which case
        // "111111" is used, so this check cannot pass by chance.
        assertEquals("验证码错误", bind(screen, PHONE, "000000".equals(Backend.state().smsCode(PHONE, "4")) ? "111111" : "000000"));
        // After all the refusals the second user has no binding on the car, and get-code is still
        // usable, since no countdown was started.
        assertFalse(Cars.car(vehicleId).bindings.containsKey(Backend.state().user("driver02").id()));
        assertTrue(screen.findViewById(R.id.btn_getcode).isEnabled());
    }
}

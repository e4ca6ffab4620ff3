/*
 * Hands a car to another user from the list's option sheet, and checks what the transfer screen
 * refuses. The success path builds the list with a controller, stops it while the transfer screen
 * runs on the intent the list started, then restarts it to see the car gone. transfer() resets
 * toasts before each submit, so each call returns the answer to that submit. The refusal test
 * first binds a second user as co-owner through the API, so it can show that a co-owner cannot
 * transfer.
 */
package com.rendania.cars;

import android.content.Intent;

import com.rendania.TestSupport;
import com.rendania.app.AppContext;
import com.rendania.ui.CarManageUI;
import com.rendania.ui.R;
import com.rendania.ui.TransferCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.Backend;
import standin.backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: hand a car over to another user. */
@RunWith(RobolectricTestRunner.class)
public class TransferCarTest {
    /**
     * Phone of the receiving user. It differs from TestSupport.PHONE, the first user's phone,
     * which the self-transfer refusal uses.
     */
    private static final String OTHER_PHONE = "13800000002";

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /**
     * The toast reset must come before the click, or nextToast could return an earlier toast
     * instead of this transfer's answer.
     */
    private static String transfer(final TransferCarActivity screen, String phone) {
        TestSupport.type(screen, R.id.et_transfer_phone, phone);
        ShadowToast.reset();
        TestSupport.click(screen, R.id.btn_transfer);
        return Cars.nextToast();
    }

    @Test
    public void transferCarFromTheList() {
        String token = TestSupport.newUser();
        String vehicleId = TestSupport.newCar(token, TestSupport.PLATE, TestSupport.IMEI);
        // Choosing the car first makes it the app's current car, so the check below can see that
        // it was cleared by the transfer.
        TestSupport.api("vehicles/choseVehicle", "token", token, "vehicleId", vehicleId);
        TestSupport.newUser("driver02", OTHER_PHONE, "abc123");
        Cars.login(token);
        ActivityController<CarManageUI> controller = Robolectric.buildActivity(CarManageUI.class).setup();
        Cars.refresh(controller.get(), 1);

        // Expects one car in the list, taps row 0 and picks the transfer option; the screen is
        // then started with the intent the list produced.
        Cars.option(controller.get(), 0, "车辆转移");
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop();
        TransferCarActivity screen = TestSupport.launch(TransferCarActivity.class, intent);
        assertEquals(TestSupport.PLATE, Cars.text(screen, R.id.tv_transfer_plate));
        assertEquals("转移成功", transfer(screen, OTHER_PHONE));
        // On success the screen finishes itself.
        assertEquals(true, screen.isFinishing());

        State.Car car = Cars.car(vehicleId);
        State.User other = Backend.state().user("driver02");
        // The receiver becomes the owner with ownerFlag "1", the old owner's binding is removed,
        // and the app's current car has no vehicle id left.
        assertEquals(other.id(), car.owner);
        assertEquals("1", car.viewFor(other).get("ownerFlag").getAsString());
        assertFalse(car.bindings.containsKey(Backend.state().user(TestSupport.USER).id()));
        assertNull(AppContext.userCarsMessage.getVehicleId());

        // back on the list, the car is gone
        controller.restart().start().resume();
        TestSupport.waitUntil("the list reloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // For the old owner the reloaded list ends up empty.
                return AppContext.userCarsList.isEmpty();
            }
        });
    }

    @Test
    public void transferRefusals() {
        String token = TestSupport.newUser();
        String vehicleId = TestSupport.newCar(token, TestSupport.PLATE, TestSupport.IMEI);
        String other = TestSupport.newUser("driver02", OTHER_PHONE, "abc123");
        // Requests a type "4" code for the owner's phone and binds the second user with it, which
        // makes that user a co-owner without going through the screens.
        TestSupport.api("reqSmsCode", "token", token, "phone", TestSupport.PHONE, "type", "4");
        TestSupport.api("vehicles/boundVehicle", "token", other, "ownerPhone", TestSupport.PHONE,
                "smsCode", Backend.state().smsCode(TestSupport.PHONE, "4"), "vehicleId", vehicleId);
        Cars.login(token);
        // Starts the screen directly with the extras the list would pass: the car id and its
        // plate.
        Intent intent = new Intent().putExtra("vehicle_id", vehicleId).putExtra("licensePlate", TestSupport.PLATE);
        TransferCarActivity screen = TestSupport.launch(TransferCarActivity.class, intent);

        // An empty phone and a 7-digit phone are refused on the phone itself, before any request.
        TestSupport.click(screen, R.id.btn_transfer);
        assertEquals("请输入接收人手机号码", TestSupport.toast());
        TestSupport.type(screen, R.id.et_transfer_phone, "1380000");
        TestSupport.click(screen, R.id.btn_transfer);
        assertEquals("手机号码格式输入不正确", TestSupport.toast());
        // An unknown phone and the user's own phone are refused by the server, and neither refusal
        // closes the screen.
        assertEquals("接收用户不存在", transfer(screen, "13900000009"));
        assertEquals("不能转移给自己", transfer(screen, TestSupport.PHONE));
        assertFalse(screen.isFinishing());

        // a co-owner may not hand the car over
        Cars.login(other);
        // As the co-owner, a transfer to the owner's phone is refused, and ownership stays with
        // the first user.
        screen = TestSupport.launch(TransferCarActivity.class, intent);
        assertEquals("只有车主可以操作", transfer(screen, TestSupport.PHONE));
        assertEquals(Backend.state().user(TestSupport.USER).id(), Cars.car(vehicleId).owner);
    }
}

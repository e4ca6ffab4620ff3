/*
 * Robolectric tests for the car list: what each row shows, the options offered per row, and what
 * choosing, deleting, editing and adding do. Choosing and deleting are checked in three places
 * that must agree: the Backend user's chosen car, the static AppContext.userCarsMessage and
 * AppContext.userCarsList, and the list rows. Cars is built and bound through TestSupport.api
 * calls before logging in, so the list opens on known data. One test follows an owner with two
 * cars; the other follows a co-owner bound by SMS code, who may only delete and who is sent home
 * when the last car is gone.
 */
package com.rendania.cars;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.mh.library.bean.UserCarsMessage;
import com.rendania.TestSupport;
import com.rendania.app.AppContext;
import com.rendania.ui.AddCar;
import com.rendania.ui.CarManageUI;
import com.rendania.ui.MainActivity;
import com.rendania.ui.R;
import com.rendania.ui.SmsBindUserCar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.backend.Backend;
import standin.backend.State;

import static com.rendania.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the car list (refresh, choose, delete, edit, add). */
@RunWith(RobolectricTestRunner.class)
public class CarListTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /**
     * Presses the positive button on the newest alert dialog, the delete confirmation.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listChooseDeleteEditAndAdd() {
        String token = TestSupport.newUser();
        final String first = TestSupport.newCar(token, TestSupport.PLATE, TestSupport.IMEI);
        final String second = TestSupport.newCar(token, "粤B67890", "861234567890124");
        // The first car is chosen, so only row 0 shows the selected mark.
        TestSupport.api("vehicles/choseVehicle", "token", token, "vehicleId", first);
        Cars.login(token);
        State.User user = Backend.state().user(TestSupport.USER);

        CarManageUI list = Cars.openList(2);
        View row = Cars.row(list, 0);
        assertEquals(TestSupport.PLATE, text(row, R.id.car_license_plate));
        assertEquals("奥迪", text(row, R.id.brand_name));
        assertEquals("车主", text(row, R.id.car_owner));
        assertEquals("已绑定设备", text(row, R.id.car_equipment));
        assertEquals("液晶钥匙未绑定", text(row, R.id.car_bind));
        // Only the start of the end time is compared, since the date itself depends on the data.
        assertTrue(text(row, R.id.end_time).startsWith("服务截止时间：20"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_image_selected).getVisibility());
        assertEquals(View.GONE, Cars.row(list, 1).findViewById(R.id.list_image_selected).getVisibility());

        // An owner gets five options, in this order; the dialog is dismissed so the next option
        // opens a fresh one.
        assertEquals("删除,编辑,选中,车辆转移,副车主授权", Cars.options(list, 1));
        ShadowDialog.getLatestDialog().dismiss();
        Cars.option(list, 1, "选中");
        // The choice reaches AppContext only after the server answers, so the test waits for it.
        TestSupport.waitUntil("the second car chosen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.equals(AppContext.userCarsMessage.getVehicleId());
            }
        });
        assertEquals("选中成功", TestSupport.toast());
        assertEquals(second, user.chosen);
        assertEquals(View.VISIBLE, Cars.row(list, 1).findViewById(R.id.list_image_selected).getVisibility());

        // deleting the chosen car chooses the one left
        Cars.option(list, 1, "删除");
        confirm();
        TestSupport.waitUntil("the first car chosen again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.equals(AppContext.userCarsMessage.getVehicleId());
            }
        });
        // The deleted car is gone from the Backend and the list keeps one car.
        assertNull(Cars.car(second));
        assertEquals(first, user.chosen);
        assertEquals(1, AppContext.userCarsList.size());

        Cars.option(list, 0, "编辑");
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(AddCar.class.getName(), edit.getComponent().getClassName());
        // Editing passes the car as a serializable extra; adding passes none.
        assertEquals(first, ((UserCarsMessage) edit.getSerializableExtra("USERCARSMESSAGE")).getVehicleId());

        Cars.row(list, 0);
        list.findViewById(R.id.add_car).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AddCar.class.getName(), add.getComponent().getClassName());
        assertFalse(add.hasExtra("USERCARSMESSAGE"));

        // The title's right button opens the SMS binding screen.
        list.findViewById(R.id.iv_title_right).performClick();
        assertEquals(SmsBindUserCar.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coOwnerGetsFewerOptionsAndLeavingTheLastCarGoesHome() {
        String owner = TestSupport.newUser();
        String vehicleId = TestSupport.newCar(owner, TestSupport.PLATE, TestSupport.IMEI);
        String other = TestSupport.newUser("driver02", "13800000002", "abc123");
        // The owner requests an SMS code for their own phone, and the second user binds the
        // owner's car with it, becoming a co-owner.
        TestSupport.api("reqSmsCode", "token", owner, "phone", TestSupport.PHONE, "type", "4");
        TestSupport.api("vehicles/boundVehicle", "token", other, "ownerPhone", TestSupport.PHONE,
                "smsCode", Backend.state().smsCode(TestSupport.PHONE, "4"), "vehicleId", vehicleId);
        Cars.login(other);

        CarManageUI list = Cars.openList(1);
        assertEquals("非车主", text(Cars.row(list, 0), R.id.car_owner));
        // A co-owner is offered only deletion.
        assertEquals("删除", Cars.options(list, 0));
        ShadowDialog.getLatestDialog().dismiss();
        Cars.option(list, 0, "删除");
        confirm();
        // Removing the last car sends the user back to MainActivity with an empty car list.
        Intent home = TestSupport.waitForStart(list);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("删除成功", TestSupport.toast());
        assertTrue(AppContext.userCarsList.isEmpty());
        // the co-owner left; the owner keeps the car
        assertFalse(Cars.car(vehicleId).bindings.containsKey(Backend.state().user("driver02").id()));
    }
}

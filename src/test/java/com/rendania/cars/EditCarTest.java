/*
 * Edits a car from the car list, then checks each place the change must show: the backend record,
 * the app-wide current car, a refresh broadcast, the main screen, and the list once it returns to
 * the foreground. The list is built with an ActivityController so the test can pause and stop it
 * while the edit form runs and restart it afterwards, which is what makes it reload. The form is
 * started with the exact intent the list produced, and its series and model pickers are driven
 * through Cars.pick.
 */
package com.rendania.cars;

import android.content.Intent;
import android.view.View;

import com.rendania.TestSupport;
import com.rendania.app.AppContext;
import com.rendania.ui.AddCar;
import com.rendania.ui.CarManageUI;
import com.rendania.ui.MainActivity;
import com.rendania.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.backend.State;

import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.text;
import static com.rendania.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: edit a car; the list and the main screen show the change. */
@RunWith(RobolectricTestRunner.class)
public class EditCarTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void editCarFromTheList() {
        String token = TestSupport.newUser();
        String vehicleId = TestSupport.newCar(token, TestSupport.PLATE, TestSupport.IMEI);
        // Makes the new car the user's chosen one, so that after the edit the app's current car
        // can be compared with it.
        TestSupport.api("vehicles/choseVehicle", "token", token, "vehicleId", vehicleId);
        Cars.login(token);
        final ActivityController<CarManageUI> controller = Robolectric.buildActivity(CarManageUI.class).setup();
        Cars.refresh(controller.get(), 1);

        // The edit option starts the form. The intent is taken off the list's started activities,
        // and the list is paused and stopped as if the form covered it.
        Cars.option(controller.get(), 0, "编辑");
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop();
        AddCar form = TestSupport.launch(AddCar.class, intent);
        View page = form.getWindow().getDecorView();
        // In edit mode the IMEI row is hidden and the form is filled from the car: the plate split
        // into its one-character prefix and the number, plus the brand and the purchase date.
        assertEquals(View.GONE, page.findViewById(R.id.ll_imei).getVisibility());
        assertEquals("粤", text(page, R.id.tv_car_card_head));
        assertEquals("B12345", text(page, R.id.edit_car_card_number));
        assertEquals("奥迪", text(page, R.id.editText_car_brands));
        assertEquals("2018-06-01", text(page, R.id.editText_car_shop_datetime));

        type(form, R.id.edit_car_card_number, "B54321");
        // Each picker row is matched by the start of its title text and no filter is typed; the
        // picker's result is handed back to the form before the next pick.
        Cars.pick(form, R.id.editText_car_system, R.id.car_system_country_lvcountry, null, "Q5");
        Cars.pick(form, R.id.editText_car_type, R.id.car_tpye_country_lvcountry, null, "2018款");
        click(form, R.id.btn_car_bind_save);
        // A successful save starts the main screen and shows a success toast.
        Intent home = TestSupport.waitForStart(form);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("修改成功", TestSupport.toast());

        State.Car car = Cars.car(vehicleId);
        assertEquals("粤B54321", car.info.get("licensePlate").getAsString());
        assertEquals("Q5", car.info.get("styleName").getAsString());
        // the main screen's car is the edited one, and it was told to refresh
        assertEquals("粤B54321", AppContext.userCarsMessage.getLicensePlate());
        assertEquals("12", AppContext.userCarsMessage.getStyleId());
        // Any broadcast with the action RefreshCarStatus sent so far during the test counts.
        boolean told = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "RefreshCarStatus".equals(sent.getAction());
        }
        assertTrue(told);

        // The main screen is launched with the intent the form started, and its plate is polled
        // because the plate arrives asynchronously.
        final MainActivity main = TestSupport.launch(MainActivity.class, home);
        TestSupport.waitUntil("the main screen's plate", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "粤B54321".equals(Cars.text(main, R.id.main_car_card));
            }
        });

        // Restarting the stopped list brings it back to the foreground. Each poll lays out row 0
        // again through Cars.row until it shows the new plate and series.
        controller.restart().start().resume();
        TestSupport.waitUntil("the list reloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "粤B54321".equals(text(Cars.row(controller.get(), 0), R.id.car_license_plate))
                        && "Q5".equals(text(Cars.row(controller.get(), 0), R.id.style_name));
            }
        });
    }
}

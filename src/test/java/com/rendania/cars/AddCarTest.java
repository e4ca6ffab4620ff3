/*
 * Robolectric tests that drive the add-car form and its brand picker as a user would, then read
 * toasts, started intents and the Backend state to check the result. Each test starts from
 * TestSupport.setUp and a login through Cars.login, launches an activity, and feeds clicks, typed
 * text, dialog buttons and activity results by hand. The helpers pickDate, pickCar, tapHead and
 * latestPopup wrap the form's date dialog, its three chained pickers and its province popup, so
 * the tests read as steps. The tests cover the letter side bar of the brand picker, a full
 * successful save, the order of the form's checks, and cancelled pickers and server refusals that
 * must leave the form open.
 */
package com.rendania.cars;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rendania.TestSupport;
import com.rendania.ui.AddCar;
import com.rendania.ui.CarCardSelected;
import com.rendania.ui.CarManageUI;
import com.rendania.ui.CarModelSelected;
import com.rendania.ui.MainActivity;
import com.rendania.ui.R;
import com.rendania.ui.ScanActivity;
import com.rendania.view.carCardSort.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.backend.Backend;
import standin.backend.State;

import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.text;
import static com.rendania.TestSupport.toast;
import static com.rendania.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: add a car with its device, through the form and its pickers. */
@RunWith(RobolectricTestRunner.class)
public class AddCarTest {
    /**
     * Seventeen characters long; formChecksInOrder drops its first character to get sixteen and
     * trigger the VIN length toast.
     */
    private static final String VIN = "LSVAA4182E2123456";

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /**
     * Months are zero-based as in DatePickerDialog.updateDate, so pickDate(form, 2019, 4, 3) is
     * shown as "2019-5-3". The test idles after the positive button so the form has handled the
     * date before the caller asserts.
     */
    private static void pickDate(Activity form, int year, int month, int day) {
        click(form, R.id.editText_car_shop_datetime);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * The pickers are chained: the form refuses the style picker before a brand and the model
     * picker before a style, so the order of these calls matters. Only the brand pick takes a
     * filter, which may be null.
     */
    private static void pickCar(Activity form, String filter, String brand, String style, String model) {
        Cars.pick(form, R.id.editText_car_brands, R.id.country_lvcountry, filter, brand);
        Cars.pick(form, R.id.editText_car_system, R.id.car_system_country_lvcountry, null, style);
        Cars.pick(form, R.id.editText_car_type, R.id.car_tpye_country_lvcountry, null, model);
    }

    /**
     * Takes the newest popup window known to the application shadow, which may be one already
     * dismissed; latestPopup asserts it is still showing before handing out its content.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View latestPopup() {
        assertTrue(popup().isShowing());
        return popup().getContentView();
    }

    @Test
    public void letterBarJumpsToTheFirstBrandOfTheLetter() {
        Cars.login(TestSupport.newUser());
        // Twelve extra brands, one per initial letter. The wait below expects 16 rows, so the
        // catalogue already held four brands before these are added.
        String[] more = {"Gj", "Hk", "Jl", "Lm", "Mn", "Qp", "Rs", "Sx", "Tu", "Wv", "Xy", "Yz"};
        for (int i = 0; i < more.length; i++) {
            JsonObject brand = new JsonObject();
            brand.addProperty("brandId", "9" + i);
            brand.addProperty("brandName", more[i]);
            brand.addProperty("vehicleLogoUrl", "logo/9.png");
            // The initial is the first letter of the name, which is what the side bar jumps by.
            brand.addProperty("initials", more[i].substring(0, 1));
            Backend.state().seedList("brands").add(brand);
        }
        final Activity picker = TestSupport.launch(CarCardSelected.class);
        final ListView rows = (ListView) picker.findViewById(R.id.country_lvcountry);
        TestSupport.waitUntil("the brands", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() == 16;
            }
        });
        View bar = picker.findViewById(R.id.sidrbar);
        // Each letter slot is bar height divided by the letter count, so 9.5 slots down is the
        // vertical middle of the slot at index 9; the asserts expect that slot to be "J".
        float y = 9.5f * bar.getHeight() / SideBar.LETTERS.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        TestSupport.idle();
        // The letter just touched is shown in the R.id.dialog view found from the decor view.
        assertEquals("J", TestSupport.text(picker.getWindow().getDecorView(), R.id.dialog));
        // After the jump the first visible row is the first brand under J, not a row left over
        // from the top of the list.
        assertEquals("Jl", TestSupport.text(rows.getChildAt(0), R.id.car_bands_title));
    }

    @Test
    public void addCarThroughThePickers() {
        Cars.login(TestSupport.newUser());
        AddCar form = TestSupport.launch(AddCar.class);

        // Choosing a province both fills the plate prefix and closes the popup, which the next two
        // asserts check.
        tapHead(form, "沪");
        assertEquals("沪", Cars.text(form, R.id.tv_car_card_head));
        assertFalse(popup().isShowing());
        type(form, R.id.edit_car_card_number, "A12345");

        // the brand is found by its pinyin; the tapped row is the one shown
        pickCar(form, "da", "大众", "帕萨特", "2019款");
        assertEquals("大众", Cars.text(form, R.id.editText_car_brands));
        assertEquals("2019款 2.0T 330TSI 豪华版", Cars.text(form, R.id.editText_car_type));

        pickDate(form, 2019, 4, 3);
        // Month 4 is May, and the day and month are not zero-padded.
        assertEquals("2019-5-3", Cars.text(form, R.id.editText_car_shop_datetime));

        click(form, R.id.helpful_tip);
        // Tapping the tip's content closes it.
        latestPopup().performClick();
        assertFalse(popup().isShowing());

        click(form, R.id.iv_scan_imei);
        ShadowActivity.IntentForResult scan = Cars.startedForResult(form);
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Plays the scanner's answer back to the form as RESULT_OK with the code under the
        // "result" extra, as if ScanActivity had returned it.
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", TestSupport.IMEI));
        assertEquals(TestSupport.IMEI, Cars.text(form, R.id.et_imei_code));

        type(form, R.id.editText_car_bind_vin, VIN);
        type(form, R.id.editText_car_bind_engineNumber, "EN654321");
        click(form, R.id.btn_car_bind_save);
        // A successful save starts MainActivity and shows the success toast.
        Intent home = TestSupport.waitForStart(form);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("绑定成功", toast());

        // The new user owns just this one car, so the first value in the map is the car just
        // saved.
        State.Car car = Backend.state().cars.values().iterator().next();
        // The plate is stored as the province prefix joined to the typed number.
        assertEquals("沪A12345", car.info.get("licensePlate").getAsString());
        assertEquals("321", car.info.get("modelId").getAsString());
        assertEquals("2019-5-3", car.info.get("purchaseTime").getAsString());
        assertEquals(TestSupport.IMEI, car.hwId());
        // Saving makes the new car the user's chosen car.
        assertEquals(car.id(), Backend.state().user(TestSupport.USER).chosen);

        CarManageUI list = Cars.openList(1);
        assertEquals("沪A12345", text(Cars.row(list, 0), R.id.car_license_plate));
        assertEquals("大众", text(Cars.row(list, 0), R.id.brand_name));
    }

    @Test
    public void formChecksInOrder() {
        Cars.login(TestSupport.newUser());
        AddCar form = TestSupport.launch(AddCar.class);
        click(form, R.id.btn_car_bind_save);
        assertEquals("请输入或扫描GPS号码", toast());
        type(form, R.id.et_imei_code, TestSupport.IMEI);
        // Sixteen characters, one short of a VIN.
        type(form, R.id.editText_car_bind_vin, VIN.substring(1));
        click(form, R.id.btn_car_bind_save);
        assertEquals("请输入17位VIN码", toast());
        type(form, R.id.editText_car_bind_vin, VIN);
        // Five characters, one short of a plate number.
        type(form, R.id.edit_car_card_number, "A1234");
        click(form, R.id.btn_car_bind_save);
        assertEquals("车牌长度为6位", toast());
        // A lower-case letter fails the plate check; only the start of the toast is compared.
        type(form, R.id.edit_car_card_number, "a12345");
        click(form, R.id.btn_car_bind_save);
        assertTrue(toast().startsWith("请输入合法的车牌号码"));
        type(form, R.id.edit_car_card_number, "A12345");
        click(form, R.id.btn_car_bind_save);
        assertEquals("购车日期不能为空", toast());

        // Tomorrow by the device clock is refused as a future purchase date, and the field is
        // cleared again.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(form, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals("购车日期要小于当前时间", toast());
        assertEquals("", Cars.text(form, R.id.editText_car_shop_datetime));
        // Month 0 is January, a date safely in the past.
        pickDate(form, 2019, 0, 1);
        // Five characters, below the six-character minimum.
        type(form, R.id.editText_car_bind_engineNumber, "EN123");
        click(form, R.id.btn_car_bind_save);
        assertEquals("请输入发动机号6-17位", toast());
        type(form, R.id.editText_car_bind_engineNumber, "EN12345");
        // All listed checks now pass; brand, style and model were never picked, so the empty-field
        // toast shows.
        click(form, R.id.btn_car_bind_save);
        assertEquals("输入项不能为空", toast());

        click(form, R.id.editText_car_system);
        assertEquals("请先选择车辆品牌", toast());
        click(form, R.id.editText_car_type);
        assertEquals("请先选择车系", toast());

        // A five-digit scan result is refused and the device number typed earlier is kept.
        click(form, R.id.iv_scan_imei);
        shadowOf(form).receiveResult(Cars.startedForResult(form).intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "12345"));
        assertEquals("请扫描正确的设备号码", toast());
        assertEquals(TestSupport.IMEI, Cars.text(form, R.id.et_imei_code));
        // No save in this test reached the Backend.
        assertTrue(Backend.state().cars.isEmpty());
    }

    @Test
    public void pickerCancelsAndServerRefusalsKeepTheForm() {
        // Another user's car already holds TestSupport.IMEI and plate 粤B99999, so the two saves at
        // the end are refused by the server.
        String other = TestSupport.newUser("driver02", "13800000002", "abc123");
        TestSupport.newCar(other, "粤B99999", TestSupport.IMEI);
        Cars.login(TestSupport.newUser());
        AddCar form = TestSupport.launch(AddCar.class);

        // back from the brand picker, and a picker closed on an empty catalogue, pick nothing
        click(form, R.id.editText_car_brands);
        ShadowActivity.IntentForResult started = Cars.startedForResult(form);
        // The picker is built from the exact intent the form started, so its result goes back to
        // the form's request.
        Activity picker = Robolectric.buildActivity(CarCardSelected.class, started.intent).setup().get();
        picker.onBackPressed();
        shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Keeps the seeded catalogue so it can be restored once the empty picker is checked.
        JsonArray brands = Backend.state().seedList("brands");
        Backend.state().seed.add("brands", new JsonArray());
        click(form, R.id.editText_car_brands);
        started = Cars.startedForResult(form);
        final Activity empty = Robolectric.buildActivity(CarCardSelected.class, started.intent).setup().get();
        // A picker that loads an empty catalogue finishes by itself.
        TestSupport.waitUntil("the empty picker closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.isFinishing();
            }
        });
        shadowOf(form).receiveResult(started.intent, shadowOf(empty).getResultCode(), shadowOf(empty).getResultIntent());
        assertEquals("", Cars.text(form, R.id.editText_car_brands));
        // Restores the brands so the real picks below find them.
        Backend.state().seed.add("brands", brands);

        pickCar(form, null, "奥迪", "A4L", "2018款");
        // a picker left while its list loads takes its dialog with it; the late list harms nothing
        click(form, R.id.editText_car_type);
        // Only create is run, so the model picker's loading dialog is up when the activity is
        // destroyed.
        ActivityController<CarModelSelected> left = Robolectric.buildActivity(CarModelSelected.class,
                Cars.startedForResult(form).intent).create();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        left.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        final ListView models = (ListView) left.get().findViewById(R.id.car_tpye_country_lvcountry);
        // The list still arrives after destroy; the test only needs this to happen without error.
        TestSupport.waitUntil("the late list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return models.getAdapter() != null;
            }
        });
        pickDate(form, 2019, 0, 1);
        type(form, R.id.edit_car_card_number, "A12345");
        type(form, R.id.et_imei_code, TestSupport.IMEI);
        type(form, R.id.editText_car_bind_vin, VIN);
        type(form, R.id.editText_car_bind_engineNumber, "EN123456");
        // Clearing the toasts lets nextToast read the one caused by this save.
        ShadowToast.reset();
        click(form, R.id.btn_car_bind_save);
        assertEquals("该设备已被绑定", Cars.nextToast());
        // A free device number, but the plate is now the one the other user's car holds.
        type(form, R.id.et_imei_code, "861234567890124");
        type(form, R.id.edit_car_card_number, "B99999");
        tapHead(form, "粤");
        ShadowToast.reset();
        click(form, R.id.btn_car_bind_save);
        assertEquals("该车牌已被绑定", Cars.nextToast());
        // Both refusals leave the form open, and only the other user's car is stored.
        assertFalse(form.isFinishing());
        assertEquals(1, Backend.state().cars.size());
    }

    /**
     * Searches the popup's four button rows for a button labelled with the province and clicks it,
     * failing the test if no button has that label.
     */
    private static void tapHead(Activity form, String province) {
        click(form, R.id.tv_car_card_head);
        View content = latestPopup();
        for (int row : new int[] {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4}) {
            ViewGroup buttons = (ViewGroup) content.findViewById(row);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                if (((Button) buttons.getChildAt(i)).getText().toString().equals(province)) {
                    buttons.getChildAt(i).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no province " + province);
    }
}

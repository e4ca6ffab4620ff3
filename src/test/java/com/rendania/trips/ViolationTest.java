/*
 * Tests the traffic-violation screens against the backend. The list screen has pages for
 * untreated, in-progress and handled violations; the details screen decides whether the agency can
 * handle a violation; the order form covers the province rules, licence uploads and the payment
 * request. order places agency orders straight through the API, and record fetches a bureau record
 * as the list screen hands it on. details and form launch those screens with such a record and
 * wait for their first answers.
 */
package com.rendania.trips;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mh.library.bean.PeccancyInfoBean;
import com.mh.library.bean.ServiceTraffic;
import com.mh.library.network.ApiClient;
import com.mh.library.network.ControlParams;
import com.qiniu.android.storage.UploadManager;
import com.rendania.TestSupport;
import com.rendania.app.AppContext;
import com.rendania.ui.R;
import com.rendania.ui.TrafficPersonalInformationActivity;
import com.rendania.ui.TrafficViolationParticularsActivity;
import com.rendania.ui.TrafficViolationSelectActivity;
import com.rendania.view.XListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.backend.Backend;
import standin.backend.State;

import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.launch;
import static com.rendania.TestSupport.text;
import static com.rendania.TestSupport.toast;
import static com.rendania.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Traffic violations: the car's lists, a violation's details, the agency's order form. */
@RunWith(RobolectricTestRunner.class)
public class ViolationTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void listsTheBureausViolationsAndTheAgencysOrders() {
        // Two agency orders are placed, and the first is marked Finished on the backend, so P1001
        // counts as handled and P1002 as in progress.
        Trips.loggedInCar();
        order("P1001", "2018-10-12 08:35:00");
        order("P1002", "2018-11-03 17:20:00");
        Backend.state().list("peccancyOrders").get(0).getAsJsonObject().addProperty("status", "Finished");
        TrafficViolationSelectActivity screen = launch(TrafficViolationSelectActivity.class);
        assertEquals(TestSupport.PLATE, Trips.shown(screen, R.id.tv_traffic_violation_car_brand));

        // The handled tab must be selected before its page loads its orders.
        click(screen, R.id.rb_teaffic_treated);
        // Pages are found by the text of their empty-list message rather than by pager index.
        final XListView treated = list(screen, "已处理");
        waitUntil("the handled orders", rowsShown(treated));
        XListView treating = list(screen, "处理中");
        // Each of the handled and in-progress lists holds one order. The shown points total is 3,
        // taken from the handled list.
        assertEquals(1, Trips.rows(treated));
        assertEquals("2018-10-12 08:35:00", text(Trips.row(treated, 0), R.id.tv_traffic_violation_message_occur_date));
        assertEquals(1, Trips.rows(treating));
        assertEquals("北环大道", text(Trips.row(treating, 0), R.id.tv_traffic_violation_message_occur_city));
        assertEquals("总扣分：3", Trips.shown(screen, R.id.tv_degreeSum));

        click(screen, R.id.rb_teaffic_untreated);
        final XListView untreated = list(screen, "未处理");
        ((View) untreated.getParent()).findViewById(R.id.iv_query_traffic).performClick();
        // The query icon on the untreated page asks the bureau for violations; rows appear only
        // after that answer.
        waitUntil("the violations", rowsShown(untreated));
        // the violation the agency finished is left out
        assertEquals(2, Trips.rows(untreated));
        // The first row is the 2018-11-03 violation. Points 12 and fines 2100 are totals over the
        // two remaining rows.
        assertEquals("2018-11-03 17:20:00", text(Trips.row(untreated, 0), R.id.tv_traffic_violation_message_occur_date));
        assertEquals("总扣分：12", Trips.shown(screen, R.id.tv_degreeSum));
        assertEquals("总罚金：2100", Trips.shown(screen, R.id.tv_countSum));

        // A handled row passes a ServiceTraffic extra. The details launched from that intent show
        // the handled label and hide the commission button.
        Trips.tap(treated, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertTrue(details.getSerializableExtra("serviceTraffic") instanceof ServiceTraffic);
        Activity order = launch(TrafficViolationParticularsActivity.class, details);
        assertEquals("深圳", Trips.shown(order, R.id.tv_peccancy_address));
        assertTrue(order.findViewById(R.id.tv_yichuli).isShown());
        assertEquals(View.GONE, order.findViewById(R.id.btn_sure_go_commission).getVisibility());
    }

    @Test
    public void asksForTheEngineNumberTheBureauWants() {
        Trips.loggedInCar();
        // The car is rebound with a 12-character engine number, and loadCar refreshes AppContext
        // so the screen reads the new binding.
        TestSupport.api("vehicles/updateVehicleBoundInfo", "token", ControlParams.token,
                "vehicleId", AppContext.userCarsMessage.getVehicleId(), "brandId", "1", "styleId", "11", "modelId", "111",
                "vin", AppContext.userCarsMessage.getVin(), "engineNumber", "EN1234567890",
                "licensePlate", TestSupport.PLATE, "purchaseTime", "2018-06-01");
        TestSupport.loadCar();
        TrafficViolationSelectActivity screen = launch(TrafficViolationSelectActivity.class);
        XListView untreated = list(screen, "未处理");
        ((View) untreated.getParent()).findViewById(R.id.iv_query_traffic).performClick();
        // The query now opens a question dialog instead of listing, asking only for the engine
        // number, with the VIN part hidden.
        waitUntil("the question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, question.findViewById(R.id.ll_peccancy_hint_vin).getVisibility());
        // "EN12" has 4 characters, outside 6 to 9, so a toast explains the rule and a new dialog
        // replaces the old one. "EN12345" has 7 characters and brings three violations.
        answer(question, "EN12");
        assertEquals("发动机号码为6~9位,请重新输入", toast());
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != question && again.isShowing());
        answer(again, "EN12345");
        waitUntil("the violations", rowsShown(untreated));
        assertEquals(3, Trips.rows(untreated));
    }

    @Test
    public void detailsTellWhetherTheAgencyCanHandleAViolation() {
        Trips.loggedInCar();
        // P1001 can be handled by the agency: the fee row is visible, and the commission button
        // starts the order form with the same record, then finishes the details.
        Activity details = details("P1001");
        assertEquals("50元", Trips.shown(details, R.id.tv_deal_with_money));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_deal_with_money).getVisibility());
        click(details, R.id.btn_sure_go_commission);
        Intent form = shadowOf(details).getNextStartedActivity();
        assertEquals(TrafficPersonalInformationActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("P1001", ((PeccancyInfoBean.Records) form.getSerializableExtra("record")).getSecondaryUniqueCode());
        assertTrue(details.isFinishing());

        // P1003 must be handled in person, and the commission button is hidden. details() does not
        // wait for a loading dialog for this code.
        details = details("P1003");
        assertEquals("该违章需本人到交管部门处理", Trips.shown(details, R.id.tv_agent_status));
        assertEquals(View.GONE, details.findViewById(R.id.btn_sure_go_commission).getVisibility());

        // Once an agency order exists for P1002, its details show the pending-payment status and
        // hide the commission button.
        order("P1002", "2018-11-03 17:20:00");
        details = details("P1002");
        assertEquals("待付款", Trips.shown(details, R.id.tv_agent_status));
        assertEquals(View.GONE, details.findViewById(R.id.btn_sure_go_commission).getVisibility());
    }

    @Test
    public void leavingTheDetailsWhileTheAgencyIsAskedClosesTheirDialog() throws Exception {
        Trips.loggedInCar();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficViolationParticularsActivity.class)
                .putExtra("untreatedRecords", record("P1001"));
        // A loopback socket on a free port that never answers. Requests to it hang, so the details
        // screen's loading dialog stays up.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ApiClient.getInstance().setBaseUrl("http://127.0.0.1:" + silent.getLocalPort() + "/web/api/");
        ActivityController<TrafficViolationParticularsActivity> details =
                Robolectric.buildActivity(TrafficViolationParticularsActivity.class, intent).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Tearing the activity down while the request is pending must dismiss the loading dialog.
        details.pause().stop().destroy();
        assertFalse(loading.isShowing());
        silent.close();
    }

    @Test
    public void submittingWithoutTheProvincesClosesTheLoadingDialog() {
        Trips.loggedInCar();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficPersonalInformationActivity.class)
                .putExtra("record", record("P1001"));
        // Offline, the form's province request fails with the network toast and leaves no province
        // rules loaded.
        TestSupport.online(false);
        TrafficPersonalInformationActivity form = launch(TrafficPersonalInformationActivity.class, intent);
        waitUntil("the error shown", Trips.toastIs("当前网络不可用，请检查您的网络设置"));
        TestSupport.online(true);
        TestSupport.type(form, R.id.traffic_info_name, "张三");
        TestSupport.type(form, R.id.traffic_info_phone, TestSupport.PHONE);
        // With no provinces loaded, submitting must not leave the loading dialog showing.
        click(form, R.id.btn_up_load_info);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void orderFormUploadsTheLicenceSubmitsAndAsksForPayment() throws Exception {
        State.Car car = Trips.loggedInCar();
        TrafficPersonalInformationActivity form = form();
        // The form shows a 300 yuan fee and 13 provinces, with 湖南 preselected. That province wants
        // only the vehicle licence; 北京 also wants the driver's licence.
        assertEquals("300元", Trips.shown(form, R.id.tv_traffic_deal_money));
        Spinner provinces = (Spinner) form.findViewById(R.id.spinner_city);
        assertEquals(13, provinces.getCount());
        assertEquals("湖南", provinces.getSelectedItem());
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_sel_driving_license).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_sel_major_violation).getVisibility());
        select(provinces, "北京");
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_sel_major_violation).getVisibility());
        select(provinces, "湖南");
        // the rules are kept for the day
        Backend.state().seedList("provinces").remove(0);
        // form() launches a second form here; the later steps go on with the first one.
        assertEquals(13, ((Spinner) form().findViewById(R.id.spinner_city)).getCount());

        TestSupport.type(form, R.id.traffic_info_name, "张三");
        // A 7-digit phone is refused. With a valid phone, the next refusal is the missing vehicle
        // licence.
        TestSupport.type(form, R.id.traffic_info_phone, "1380000");
        click(form, R.id.btn_up_load_info);
        assertEquals("请输入正确的联系人电话", toast());
        TestSupport.type(form, R.id.traffic_info_phone, TestSupport.PHONE);
        click(form, R.id.btn_up_load_info);
        assertEquals("请选择行驶证", toast());

        String url = uploadLicence(form, car);
        // The stored key is the URL's last path segment; it starts with the car id plus "xsz" and
        // must be found in the upload store.
        String key = url.substring(url.lastIndexOf('/') + 1);
        assertTrue(key.startsWith(car.id() + "xsz"));
        assertNotNull(UploadManager.getStored(key));
        assertEquals(View.VISIBLE, form.findViewById(R.id.submit_photo_sel_driving_license).getVisibility());

        // another province that wants the licence takes the one uploaded
        select(provinces, "广东");
        // With 广东 selected, which also wants the licence, the uploaded one is reused and the
        // submit goes through to a payment request.
        click(form, R.id.btn_up_load_info);
        waitUntil("the payment request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !WXAPIFactory.sentRequests().isEmpty();
            }
        });
        // The backend's order records the province and status NeedPay. The last sent PayReq
        // carries its prepayId and a 32-character uppercase hex sign, and nothing is paid yet.
        JsonObject order = Backend.state().list("peccancyOrders").get(0).getAsJsonObject();
        assertEquals("广东", order.get("province").getAsString());
        assertEquals("NeedPay", order.get("status").getAsString());
        List<PayReq> sent = WXAPIFactory.sentRequests();
        PayReq pay = sent.get(sent.size() - 1);
        assertEquals(order.get("prepayId").getAsString(), pay.prepayId);
        assertTrue(pay.sign.matches("[0-9A-F]{32}"));
        assertFalse(WXAPIFactory.isPaid(pay.prepayId));

        // A second submit for the same violation is refused by the server because an order already
        // exists.
        click(form, R.id.btn_up_load_info);
        waitUntil("the refusal", Trips.toastIs("该违章已有代办订单"));

    }

    @Test
    public void orderFormUploadsACameraPhotoOfTheDriversLicence() throws Exception {
        Trips.loggedInCar();
        TrafficPersonalInformationActivity form = form();
        select((Spinner) form.findViewById(R.id.spinner_city), "北京");
        // The camera path needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(form, R.id.iv_up_sel_major_violation);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_select_photo_graph).performClick();
        // the camera writes its picture through the content Uri it was handed, then answers OK
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        OutputStream out = form.getContentResolver().openOutputStream(output);
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", out);
        out.close();
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) form.findViewById(R.id.iv_up_sel_major_violation)).getDrawable());
        click(form, R.id.btn_sure_major_violation);
        waitUntil("the upload", Trips.toastIs("驾驶证上传成功"));
    }

    /** Has the agency order the violation through the server (the fixture of another phone). */
    private static void order(String code, String time) {
        // The province is sent as a JSON string holding the province name.
        TestSupport.api("vehicles/savePeccancyOrder", "token", ControlParams.token,
                "vehicleId", AppContext.userCarsMessage.getVehicleId(), "secondaryUniqueCode", code, "name", "张三",
                "phone", TestSupport.PHONE, "province", "{\"ProvenceName\":\"上海\"}", "time", time);
    }

    /** The bureau's violation, as the list screen hands it on. */
    private static PeccancyInfoBean.Records record(String code) {
        // A type "0" query with the car's VIN and engine number, as the list screen makes it. A
        // code missing from the answer fails the test with an AssertionError.
        PeccancyInfoBean info = new Gson().fromJson(TestSupport.api("vehicles/getPeccancyInfo",
                "token", ControlParams.token, "vehicleId", AppContext.userCarsMessage.getVehicleId(), "type", "0",
                "vin", AppContext.userCarsMessage.getVin(), "engineNumber", AppContext.userCarsMessage.getEngineNumber()),
                PeccancyInfoBean.class);
        for (PeccancyInfoBean.Records record : info.getRecords()) {
            if (record.getSecondaryUniqueCode().equals(code)) {
                return record;
            }
        }
        throw new AssertionError(code);
    }

    private static Activity details(String code) {
        Activity details = launch(TrafficViolationParticularsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TrafficViolationParticularsActivity.class).putExtra("untreatedRecords", record(code)));
        // Every code but P1003 is waited on until its loading dialog closes.
        if (!"P1003".equals(code)) {
            Trips.answered();
        }
        return details;
    }

    private static TrafficPersonalInformationActivity form() {
        final TrafficPersonalInformationActivity form = launch(TrafficPersonalInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrafficPersonalInformationActivity.class)
                        .putExtra("record", record("P1001")));
        // The form is returned only after its province spinner has entries, so callers can select
        // provinces at once.
        waitUntil("the provinces", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) form.findViewById(R.id.spinner_city)).getCount() > 0;
            }
        });
        return form;
    }

    /** Picks a photo from the album for the vehicle licence and uploads it; returns its stored URL. */
    private static String uploadLicence(final TrafficPersonalInformationActivity form, final State.Car car) throws Exception {
        // Album path: the popup starts ACTION_PICK, and the result hands back a file Uri to a
        // temporary 80×60 PNG. The confirm button uploads it, and the returned URL is what the
        // backend saved in the car's drivingUrl.
        click(form, R.id.iv_up_driving_license);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_select_photo_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = File.createTempFile("licence", ".png");
        photo.deleteOnExit();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNotNull(((ImageView) form.findViewById(R.id.iv_up_driving_license)).getDrawable());
        click(form, R.id.btn_sure_driving_license);
        waitUntil("the upload", Trips.toastIs("行驶证上传成功"));
        return car.info.get("drivingUrl").getAsString();
    }

    /**
     * Matches items by equals on the spinner's values. The idle lets the selection listener run,
     * and a missing name fails with an AssertionError.
     */
    private static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError(name);
    }

    private static void answer(AlertDialog question, String engineNumber) {
        ((EditText) question.findViewById(R.id.et_peccancy_hint_engineNum)).setText(engineNumber);
        // The positive button validates the typed engine number; the idle lets the toast or the
        // new query follow.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** The list of the pager's page whose empty-list message names the kind. */
    private static XListView list(Activity screen, String kind) {
        // Each attached page of the pager is checked by its empty-list message; the first whose
        // text contains the kind wins.
        ViewGroup pager = (ViewGroup) screen.findViewById(R.id.teaffic_viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.tv_traffic_violation_message).contains(kind)) {
                return (XListView) pager.getChildAt(i).findViewById(R.id.lv_traffic_violation_message_show);
            }
        }
        throw new AssertionError("no page " + kind);
    }

    private static Callable<Boolean> rowsShown(final XListView list) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once any data row exists, ignoring the list's header and footer rows.
                return Trips.rows(list) > 0;
            }
        };
    }
}

/*
 * Tests the screen that renews the service and data packages, and the pay-history screen. setUp
 * registers a user and a car in Backend, fetches the user's vehicle list through the API, and
 * keeps the first car as AppContext.userCarsMessage before any screen is launched. order() picks a
 * package on a tab, confirms the dialog and returns the PayReq captured by WXAPIFactory; tests
 * then find the matching Backend order by its prepayId. Only the test marks orders paid, through
 * Backend.state().pay, so the end dates and history rows reflect those payments alone.
 */
package com.rendania.content;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mh.library.bean.UserCarsMessage;
import com.mh.library.network.ControlParams;
import com.rendania.TestSupport;
import com.rendania.app.AppContext;
import com.rendania.ui.FluxAndServicePayActivity;
import com.rendania.ui.PayHistoryActivity;
import com.rendania.ui.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.backend.Backend;
import standin.backend.State;

import static com.rendania.TestSupport.api;
import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.launch;
import static com.rendania.TestSupport.text;
import static com.rendania.TestSupport.toast;
import static com.rendania.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Renewing the service and the data package (the payment stand-in answers unpaid), and the pay history. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * This token belongs to the user made in setUp, and the tests use it for direct API calls.
     */
    private String token;

    @Before
    public void setUp() {
        TestSupport.setUp();
        token = TestSupport.newUser();
        TestSupport.newCar(token, TestSupport.PLATE, TestSupport.IMEI);
        ControlParams.token = token;
        // The library's JsonParser is written out in full because the Gson JsonParser imported
        // above has the same simple name.
        List<UserCarsMessage> cars = com.mh.library.network.JsonParser.parse(api("vehicles/searchVehicleByUser", "token", token),
                new TypeToken<List<UserCarsMessage>>() {
                });
        // Index 0 is the only car, the one newCar registered above.
        AppContext.userCarsMessage = cars.get(0);
    }

    private static View tab(FragmentActivity screen, int index) {
        // The fragment is taken from the manager's list by position. In these tests, 0 is the
        // service tab and 1 the data-package tab.
        final Fragment fragment = screen.getSupportFragmentManager().getFragments().get(index);
        // Pending main-thread work runs before the fragment's view is read.
        TestSupport.idle();
        return fragment.getView();
    }

    /** Chooses the package at index on the pay tab, confirms, and returns the pay request sent. */
    private static PayReq order(View tab, int index, String price) {
        final GridView grid = (GridView) tab.findViewById(R.id.gv_service_pay);
        waitUntil("packages", () -> grid.getAdapter() != null);
        // Each tab offers exactly two packages.
        assertEquals(2, grid.getAdapter().getCount());
        // The item is clicked with no view, and the index is passed as both position and id.
        grid.performItemClick(null, index, index);
        assertEquals("￥" + price, text(tab, R.id.tv_pay_service_money));
        // Counting the sent requests first means the new request is found by index, whatever was
        // sent earlier.
        final int sent = WXAPIFactory.sentRequests().size();
        tab.findViewById(R.id.btn_sure_service_pay).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the pay request", () -> WXAPIFactory.sentRequests().size() == sent + 1);
        // The request at the old size is the one sent by this confirmation.
        return WXAPIFactory.sentRequests().get(sent);
    }

    @Test
    public void renewServiceAndDataPackage() {
        // The end time is read before launch so it can be compared with the screen and with the
        // renewed car later.
        String end = AppContext.userCarsMessage.getEffectiveEndTime();
        FluxAndServicePayActivity pay = launch(FluxAndServicePayActivity.class);
        View service = tab(pay, 0);
        assertEquals(end, text(service, R.id.tv_service_end_time));
        // Index 1 on the service tab is the 200-yuan package, which the stored order below names
        // as the two-year one.
        PayReq serviceReq = order(service, 1, "200");
        assertEquals("Sign=WXPay", serviceReq.packageValue);
        assertEquals(32, serviceReq.sign.length());
        JsonObject serviceOrder = State.find(Backend.state().list("orders"), "prepayId", serviceReq.prepayId);
        assertEquals("两年服务套餐", serviceOrder.get("packageName").getAsString());
        assertEquals("200", serviceOrder.get("totalPrice").getAsString());
        // A confirmed order is stored but not paid until Backend.state().pay is called.
        assertFalse(serviceOrder.get("paid").getAsBoolean());

        click(pay, R.id.rb_flux_pay_history);
        PayReq fluxReq = order(tab(pay, 1), 0, "50");
        JsonObject fluxOrder = State.find(Backend.state().list("orders"), "prepayId", fluxReq.prepayId);
        assertEquals("一年流量套餐", fluxOrder.get("packageName").getAsString());
        assertFalse(fluxOrder.get("paid").getAsBoolean());

        // only the test pays: the service end moves on by the package's two years
        assertTrue(WXAPIFactory.payForTest(serviceReq.prepayId));
        // Paying moves the car's end date. For example, an end year Y becomes Y+2 for this
        // two-year package, and only the years are compared below.
        Backend.state().pay(serviceReq.prepayId);
        String car = api("vehicles/searchVehicleByUser", "token", token);
        String newEnd = new JsonParser().parse(car).getAsJsonArray().get(0).getAsJsonObject().get("effectiveEndTime").getAsString();
        assertEquals(Integer.parseInt(end.substring(0, 4)) + 2, Integer.parseInt(newEnd.substring(0, 4)));
    }

    @Test
    public void payHistoryRecreatedKeepsOneServiceTab() {
        // setup() takes the activity through create, start and resume, and recreate() then
        // rebuilds it from its saved state.
        ActivityController<PayHistoryActivity> screen = Robolectric.buildActivity(PayHistoryActivity.class).setup();
        screen.recreate();
        TestSupport.idle();
        // A second fragment here would mean the recreated screen added its service tab again.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    private static List<String> history(View tab) {
        ExpandableListAdapter adapter = ((ExpandableListView) tab.findViewById(R.id.expandablelist_service_pay_history))
                .getExpandableListAdapter();
        // Flattens the expandable list into strings: each group's tv_group text, then one row per
        // child as "name price start 至 end".
        List<String> rows = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // A null convertView makes the adapter build a fresh view for each group and child.
            rows.add(text(adapter.getGroupView(g, true, null, null), R.id.tv_group));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, null);
                rows.add(text(child, R.id.tv_packageName) + " " + text(child, R.id.tv_totalPrice) + " "
                        + text(child, R.id.tv_endtime1) + " 至 " + text(child, R.id.tv_endtime2));
            }
        }
        return rows;
    }

    /** The date this many years from today, as a row shows a term's bounds. */
    private static String day(int years) {
        // Calendar uses the default time zone. For example, day(1) is today's date one year on,
        // formatted yyyy-MM-dd.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, years);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private String paidOrder(String path, String packId, String price) {
        // Places an order through the same API path the app uses, then pays it directly in
        // Backend, and returns the prepay_id to the caller.
        String prepayId = new JsonParser().parse(api(path, "token", token, "packId", packId, "price", price,
                "equipmentId", AppContext.userCarsMessage.getEquipmentId())).getAsJsonObject().get("prepay_id").getAsString();
        Backend.state().pay(prepayId);
        return prepayId;
    }

    @Test
    public void payHistoryByYearInBothTabs() {
        paidOrder("weixin/payOrder", "701", "120");
        paidOrder("weixin/payOrder", "702", "200");
        // The second 701 order is never paid, so it must be missing from the history.
        api("weixin/payOrder", "token", token, "packId", "701", "price", "120",
                "equipmentId", AppContext.userCarsMessage.getEquipmentId()); // never paid: not listed
        paidOrder("weixin/payOrderFlow", "802", "100");
        // The car's end year is read before the screen loads; the history group labels below are
        // worked out from it.
        int year = Integer.parseInt(AppContext.userCarsMessage.getEffectiveEndTime().substring(0, 4));

        PayHistoryActivity history = launch(PayHistoryActivity.class);
        final View service = tab(history, 0);
        waitUntil("service orders", () -> !history(service).isEmpty());
        // The paid service terms follow each other. If the car's end year is Y, the rows are: Y+1,
        // then the 120 order from today to one year on; Y+3, then the 200 order from one year on
        // to three.
        assertEquals("[" + (year + 1) + ", 一年服务套餐 120元 " + day(0) + " 至 " + day(1) + ", " + (year + 3)
                + ", 两年服务套餐 200元 " + day(1) + " 至 " + day(3) + "]", history(service).toString());

        click(history, R.id.rb_flux_pay_history);
        final View flux = tab(history, 1);
        waitUntil("data-package orders", () -> !history(flux).isEmpty());
        // Index 0 is the group label, so index 1 is the only child, the two-year data package.
        assertEquals("两年流量套餐 100元 " + day(0) + " 至 " + day(2), history(flux).get(1));
        assertEquals(View.GONE, flux.findViewById(R.id.tv_empty).getVisibility());

        // another user's token: the server refuses the device, its message is shown
        ControlParams.token = TestSupport.newUser("driver02", "13800000002", TestSupport.PASSWORD);
        launch(PayHistoryActivity.class);
        waitUntil("the refusal", () -> toast() != null);
        // The refusal message from the server is shown as a toast.
        assertEquals("设备不存在或未绑定", toast());
    }
}

/*
 * Robolectric tests that drive the bound-users screen against the in-process backend read through
 * Backend.state(). setUp builds an owner, a car and two bound users on that backend, then points
 * ControlParams.token and AppContext.userCarsMessage at the owner and car. Each test opens the
 * screen, waits until the rows are both counted and laid out, and acts on row views by position.
 * Because the screen's requests finish asynchronously, every outcome is polled: a row count, a
 * toast text or a control flag in the server's binding map.
 */
package com.rendania.gesture;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mh.library.bean.UserCarsMessage;
import com.mh.library.network.ControlParams;
import com.rendania.TestSupport;
import com.rendania.app.AppContext;
import com.rendania.ui.MoreSetSafeActivity;
import com.rendania.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

import standin.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The car's bound users: list, select, unbind, grant or take back control. */
@RunWith(RobolectricTestRunner.class)
public class BoundUsersTest {
    /**
     * Assigned in setUp before any bind call, since bind sends it with the binding request.
     */
    private String vehicleId;
    /**
     * The second user's own token, so a test can unbind that user from the server side while the
     * screen still lists them.
     */
    private String secondToken;
    private String second;
    private String third;
    /**
     * Both fields are replaced on every open, so row and box always read the newest screen.
     */
    private MoreSetSafeActivity screen;
    private ListView list;

    /** The owner (logged in on the phone) and two users bound to the owner's car, without control. */
    @Before
    public void setUp() {
        TestSupport.setUp();
        String owner = TestSupport.newUser();
        vehicleId = TestSupport.newCar(owner, TestSupport.PLATE, TestSupport.IMEI);
        // Must follow newCar, because bind reads vehicleId.
        secondToken = bind("driver02", "13800000002");
        bind("driver03", "13800000003");
        // Binding map keys are these backend user ids, not the user names.
        second = Backend.state().user("driver02").id();
        third = Backend.state().user("driver03").id();
        // The value newUser returned for the owner is used as the token, so every request from the
        // screen runs as the owner.
        ControlParams.token = owner;
        // Only vehicleId is filled in, which is what the screen needs to find the car.
        AppContext.userCarsMessage = new Gson().fromJson("{\"vehicleId\":\"" + vehicleId + "\"}", UserCarsMessage.class);
    }

    @Test
    public void ownerSelectsUnbindsAndAuthorisesBoundUsers() {
        // Row 0 is the owner, whose checkbox is hidden; rows 1 and 2 follow in bind order.
        open(3);
        assertEquals(TestSupport.USER, TestSupport.text(row(0), R.id.tvTitle));
        assertEquals(View.GONE, box(0).getVisibility());
        assertEquals("driver02", TestSupport.text(row(1), R.id.tvTitle));

        TestSupport.click(screen, R.id.btnSelectAll);
        assertEquals("全不选", TestSupport.text(screen.getWindow().getDecorView(), R.id.btnSelectAll));
        assertTrue(box(1).isChecked() && box(2).isChecked());
        TestSupport.click(screen, R.id.btnSelectAll);
        assertFalse(box(1).isChecked() || box(2).isChecked());

        // Selects driver02 only, so the delete that follows removes exactly one binding.
        list.performItemClick(row(1), 1, 0);
        TestSupport.click(screen, R.id.btnDelete);
        waitForRows(2);
        assertEquals("删除成功", TestSupport.toast());
        assertFalse(binding().containsKey(second));
        assertEquals("driver03", TestSupport.text(row(1), R.id.tvTitle));

        // Row 1 now shows driver03, so the switch grants that user control and the server flag
        // becomes "1".
        toggle(1);
        waitForToast("授权成功");
        assertEquals("1", binding().get(third).get("controlFlag").getAsString());
        assertTrue(((CompoundButton) row(1).findViewById(R.id.empower_switch)).isChecked());
        toggle(1);
        waitForToast("取消授权成功");
        assertEquals("0", binding().get(third).get("controlFlag").getAsString());
    }

    @Test
    public void refusalsKeepWhatTheServerHoldsAndRowsActForTheirOwnUser() throws Exception {
        // Control is granted before the screen opens, so driver03's switch starts checked.
        TestSupport.api("vehicles/authorizeControl", "token", ControlParams.token, "userId", third,
                "vehicleId", vehicleId, "controlFlag", "1");
        open(3);
        // A row view reused for another user does not act for the user it showed before.
        ((BaseAdapter) list.getAdapter()).getView(2, row(1), list);
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals("0", binding().get(second).get("controlFlag").getAsString());
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        TestSupport.idle();

        TestSupport.click(screen, R.id.btnDelete);
        assertEquals("请至少选中一个用户", TestSupport.toast());

        // The second user left the car meanwhile: the server refuses both, the rows stay.
        TestSupport.api("vehicles/delBoundVehicle", "token", secondToken, "vehicleId", vehicleId);
        toggle(1);
        waitForToast("该用户不能授权");
        assertFalse(((CompoundButton) row(1).findViewById(R.id.empower_switch)).isChecked());
        list.performItemClick(row(1), 1, 0);
        TestSupport.click(screen, R.id.btnDelete);
        waitForToast("该用户不能删除");
        assertEquals(3, list.getAdapter().getCount());
        // The switch put back does not swallow the next change.
        toggle(2);
        waitForFlag(third, "0");

        // Select all leaves out the owner, who can't be unbound.
        open(2);
        TestSupport.click(screen, R.id.btnSelectAll);
        TestSupport.click(screen, R.id.btnDelete);
        // One row and one binding remain after deleting everything that select-all picked.
        waitForRows(1);
        assertEquals(1, binding().size());
    }

    /**
     * The SMS code is requested for the owner's phone, and the code stored by the backend is read
     * back and sent with the binding request, so the request must come first.
     */
    private String bind(String userName, String phone) {
        String token = TestSupport.newUser(userName, phone, TestSupport.PASSWORD);
        TestSupport.api("reqSmsCode", "phone", TestSupport.PHONE, "type", "4");
        TestSupport.api("vehicles/boundVehicle", "token", token, "vehicleId", vehicleId, "ownerPhone", TestSupport.PHONE,
                "smsCode", Backend.state().smsCode(TestSupport.PHONE, "4"));
        return token;
    }

    private void open(int rows) {
        screen = TestSupport.launch(MoreSetSafeActivity.class);
        list = (ListView) screen.findViewById(R.id.lvListView);
        waitForRows(rows);
    }

    private Map<String, JsonObject> binding() {
        return Backend.state().cars.get(vehicleId).bindings;
    }

    /**
     * Child index equals adapter position only while every row is laid out without scrolling,
     * which waitForRows checks.
     */
    private View row(int position) {
        return list.getChildAt(position);
    }

    private CheckBox box(int position) {
        return (CheckBox) row(position).findViewById(R.id.cbCheckBox);
    }

    private void toggle(int position) {
        row(position).findViewById(R.id.empower_switch).performClick();
    }

    private void waitForRows(final int rows) {
        TestSupport.waitUntil(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checking both counts keeps row() from returning views that are missing or stale.
                return list.getAdapter().getCount() == rows && list.getChildCount() == rows;
            }
        });
    }

    private void waitForFlag(final String userId, final String flag) {
        TestSupport.waitUntil("control flag " + flag, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return flag.equals(binding().get(userId).get("controlFlag").getAsString());
            }
        });
    }

    private void waitForToast(final String text) {
        TestSupport.waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares against the latest toast, so a stale one with the same text would also
                // pass.
                return text.equals(TestSupport.toast());
            }
        });
    }
}

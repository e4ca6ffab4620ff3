package com.rendania.cars;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mh.library.network.ControlParams;
import com.rendania.TestSupport;
import com.rendania.app.AppContext;
import com.rendania.ui.CarManageUI;
import com.rendania.ui.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.backend.Backend;
import standin.backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the car tests share: the car list, its options, the pickers. */
final class Cars {

    private Cars() {
    }

    /** Waits for a toast (after ShadowToast.reset()) and returns its text. */
    static String nextToast() {
        TestSupport.waitUntil("a toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.toast() != null;
            }
        });
        return TestSupport.toast();
    }

    /** Logs the app in with the token, as the login screen leaves it. */
    static void login(String token) {
        ControlParams.token = token;
    }

    static State.Car car(String vehicleId) {
        return Backend.state().cars.get(vehicleId);
    }

    /** Opens the car list and pulls it to refresh; waits for the given number of cars. */
    static CarManageUI openList(final int cars) {
        CarManageUI list = TestSupport.launch(CarManageUI.class);
        refresh(list, cars);
        return list;
    }

    static void refresh(CarManageUI list, final int cars) {
        final SmartRefreshLayout layout = (SmartRefreshLayout) list.findViewById(R.id.refreshLayout);
        layout.autoRefresh();
        TestSupport.waitUntil("the car list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isRefreshing();
            }
        });
        assertEquals(cars, AppContext.userCarsList.size());
    }

    /** The list row of the car at the position, laid out as on screen. */
    static View row(Activity list, int position) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rcv_car_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 3000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row, then the option of that name in the sheet that opens. */
    static void option(Activity list, int position, String name) {
        int i = Arrays.asList(options(list, position).split(",")).indexOf(name);
        assertTrue("no option " + name, i >= 0);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lib_action_items)).getChildAt(i).performClick();
        TestSupport.idle();
    }

    static String text(Activity screen, int id) {
        return TestSupport.text(screen.getWindow().getDecorView(), id);
    }

    /** Taps the row and returns the options of the sheet that opens, joined by ','. */
    static String options(Activity list, int position) {
        row(list, position).performClick();
        TestSupport.idle();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lib_action_items);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((TextView) items.getChildAt(i)).getText());
        }
        return names.toString();
    }

    /**
     * Clicks the field that opens a picker, runs the picker on the intent it got until its list
     * shows, taps the row whose text starts with the prefix after typing the filter (if any), and
     * hands the picker's answer back.
     */
    static void pick(Activity form, int field, int listId, String filter, String rowText) {
        form.findViewById(field).performClick();
        TestSupport.idle();
        ShadowActivity.IntentForResult started = startedForResult(form);
        final Activity picker = Robolectric.buildActivity(classOf(started.intent), started.intent).setup().get();
        final ListView rows = (ListView) picker.findViewById(listId);
        TestSupport.waitUntil("the picker's list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null;
            }
        });
        if (filter != null) {
            TestSupport.type(picker, R.id.filter_edit, filter);
        }
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View view = rows.getAdapter().getView(i, null, rows);
            if (TestSupport.text(view, R.id.car_bands_title).startsWith(rowText)) {
                rows.performItemClick(view, i, i);
                break;
            }
        }
        shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        TestSupport.idle();
    }

    /** The screen the form last started for a result (taken off both of Robolectric's lists). */
    static ShadowActivity.IntentForResult startedForResult(Activity form) {
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", started);
        assertTrue(started.intent.filterEquals(shadowOf(form).getNextStartedActivity()));
        return started;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}

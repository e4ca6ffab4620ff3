package com.rendania.trips;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mh.library.bean.UserMessage;
import com.mh.library.network.ControlParams;
import com.rendania.TestSupport;
import com.rendania.app.AppContext;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.backend.Backend;
import standin.backend.State;

/** Steps the violation, trip and location tests share. */
final class Trips {

    private Trips() {
    }

    /** A registered user with one car, logged in, the car chosen, as MainActivity leaves the app. */
    static State.Car loggedInCar() {
        String token = TestSupport.newUser();
        String vehicleId = TestSupport.newCar(token, TestSupport.PLATE, TestSupport.IMEI);
        TestSupport.serviceTerm(vehicleId);
        ControlParams.token = token;
        AppContext.userMessage = new Gson().fromJson(Backend.state().user(TestSupport.USER).info, UserMessage.class);
        TestSupport.loadCar();
        return Backend.state().cars.get(vehicleId);
    }

    /** Starts the engine, drives through the points (the device's fixes: lat, lon, ...) and stops: one trip. */
    static void drive(State.Car car, double... latLons) {
        command("{\"engine\":\"1\"}");
        for (int i = 0; i < latLons.length; i += 2) {
            car.moveTo(latLons[i], latLons[i + 1]);
        }
        command("{\"engine\":\"0\"}");
    }

    /** A remote command; a start runs for the shortest time the app offers (index 0). */
    private static void command(String command) {
        TestSupport.api("vehicle/controls", "token", ControlParams.token, "vehicleHWId", TestSupport.IMEI,
                "command", command, "time", "0");
    }

    /** The text of the view with the id on the screen. */
    static String shown(Activity screen, int id) {
        return TestSupport.text(screen.getWindow().getDecorView(), id);
    }

    static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(TestSupport.toast());
            }
        };
    }

    /** Waits until the screen's loading dialog closes (its answer arrived). */
    static void answered() {
        TestSupport.waitUntil("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && !dialog.isShowing();
            }
        });
    }

    /** The data rows of a list (without its header and footer rows). */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Data row i of the list, as the list would show it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** Taps data row i of the list. */
    static void tap(ListView list, int i) {
        list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), i);
        TestSupport.idle();
    }
}

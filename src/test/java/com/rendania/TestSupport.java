package com.rendania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mh.library.bean.UserCarsMessage;
import com.mh.library.network.ApiClient;
import com.mh.library.network.ControlParams;
import com.mh.library.network.request.LogoutRequest;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the job tests: the stand-in backend, clean app state, waiting, fixtures. */
public final class TestSupport {
    public static final String USER = "driver01";
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "abc123";
    public static final String IMEI = "861234567890123";
    public static final String PLATE = "粤B12345";

    private static final Map<Field, Object> INITIAL = new HashMap<Field, Object>();

    private TestSupport() {
    }

    /** Starts the stand-in backend (once), empties it, points the app at it, clears app state. */
    public static void setUp() {
        Backend.start();
        Backend.reset();
        System.setProperty("rendania.api.url", Backend.apiUrl());
        System.setProperty("rendania.api.fallback", Backend.apiUrl());
        ApiClient.getInstance().setBaseUrl(Backend.apiUrl());
        ControlParams.token = null;
        resetStatics(AppContext.class);
    }

    /** Puts a class's static fields back as they were first seen: values kept, objects made anew. */
    private static void resetStatics(Class<?> type) {
        try {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getName().equals("context")) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (!INITIAL.containsKey(field)) {
                    INITIAL.put(field, value);
                }
                Object initial = INITIAL.get(field);
                if (initial instanceof List) {
                    field.set(null, new ArrayList<Object>());
                } else if (initial == null || initial instanceof String || field.getType().isPrimitive()) {
                    field.set(null, initial);
                } else {
                    field.set(null, initial.getClass().newInstance());
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (network answers arrive meanwhile), 10 s at most. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen as the system would: created, started, resumed, visible. */
    public static <T extends Activity> T launch(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the activity starts another screen and returns its intent. */
    public static Intent waitForStart(final Activity from) {
        final Intent[] started = new Intent[1];
        waitUntil("a screen started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static NetworkInfo network;

    /** Takes the phone's network away (false), or gives back the one taken (true), as the app's checks read it. */
    public static void online(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    // ---- fixtures made through the backend's own HTTP paths (test set-up, not app code) ----

    /** Calls a backend path as a plain HTTP GET and returns its data; fails on an error answer. */
    public static String api(String path, String... namesAndValues) {
        try {
            StringBuilder url = new StringBuilder(Backend.apiUrl()).append(path).append('?');
            for (int i = 0; i < namesAndValues.length; i += 2) {
                url.append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8")).append('&');
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            InputStream in = connection.getInputStream();
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            JsonObject answer = new JsonParser().parse(body).getAsJsonObject();
            if (answer.get("errno").getAsInt() != 0) {
                fail(path + " refused: " + body);
            }
            return answer.has("data") ? (answer.get("data").isJsonPrimitive()
                    ? answer.get("data").getAsString() : answer.get("data").toString()) : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers USER (PHONE, PASSWORD) on the backend and returns a login token for that user. */
    public static String newUser() {
        return newUser(USER, PHONE, PASSWORD);
    }

    public static String newUser(String userName, String phone, String password) {
        api("reqSmsCode", "phone", phone, "type", "1");
        api("register", "orgCode", "7317771", "userName", userName, "phone", phone, "email", "noEmail",
                "password", password, "smsCode", Backend.state().smsCode(phone, "1"), "smsType", "1", "deviceId", "");
        return api("login", "userName", userName, "password", password, "deviceId", "", "registrationId", "");
    }

    /** Adds a car with the device IMEI for the token's user and returns its vehicleId. */
    public static String newCar(String token, String plate, String imei) {
        return api("vehicles/addVehicleBoundInfoEx", "token", token, "brandId", "1", "styleId", "11", "modelId", "111",
                "vin", "LSVAA4182E2123456", "engineNumber", "EN123456", "licensePlate", plate,
                "purchaseTime", "2018-06-01", "imei", imei, "orgCode", "7317771");
    }

    /** Gives the car a year of service, as a paid order does (a new car's service has ended). */
    public static void serviceTerm(String vehicleId) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        Backend.state().cars.get(vehicleId).info.addProperty("effectiveEndTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime()));
    }

    /** Logs the user in through the app's own login request, as Login does, with this push id. */
    public static void logIn(String userName, String password, String registrationId) {
        new LogoutRequest().login(userName, password, "", "7317771", registrationId, "1.0", new NetworkCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        waitUntil("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ControlParams.token != null;
            }
        });
    }

    /** Holds the logged-in user's first car as the app's current car, as the car list gives it. */
    public static void loadCar() {
        List<UserCarsMessage> cars = com.mh.library.network.JsonParser.parse(api("vehicles/searchVehicleByUser", "token", ControlParams.token),
                new TypeToken<List<UserCarsMessage>>() {
                });
        AppContext.userCarsMessage = cars.get(0);
    }

    /** A registered user with one car, saved on the phone as GuideActivity's quiet login expects. */
    public static String userWithCar() {
        String token = newUser();
        String vehicleId = newCar(token, PLATE, IMEI);
        api("vehicles/choseVehicle", "token", token, "vehicleId", vehicleId);
        return vehicleId;
    }
}

package com.rendania.main;

import android.app.AlertDialog;
import android.app.Application;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;

import com.mh.library.network.ControlParams;
import com.rendania.TestSupport;
import com.rendania.api.SoundManager;
import com.rendania.app.AppContext;
import com.rendania.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import standin.backend.Backend;
import standin.backend.State;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the main-screen tests: a phone logged in with its push id, the main screen, sounds. */
final class MainSupport {

    private MainSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** USER with one car in service logs in through the app with this phone's push id; returns the car. */
    static State.Car loggedIn() {
        TestSupport.serviceTerm(TestSupport.userWithCar());
        logIn();
        return Backend.state().carByDevice(TestSupport.IMEI);
    }

    static void logIn() {
        ControlParams.token = null;
        TestSupport.logIn(TestSupport.USER, TestSupport.PASSWORD, JPushInterface.getRegistrationID(app()));
        loadSounds();
    }

    /** Opens the main screen and waits until the car list is in (and, for a usable car, its body status). */
    static ActivityController<MainActivity> main() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("cars loaded", () -> AppContext.backgroundSaved);
        if (AppContext.carState == 0) {
            waitFor("status shown", () -> !AppContext.carStatusMessage.getLock().isEmpty());
        }
        return main;
    }

    static void waitFor(String what, Callable<Boolean> condition) {
        TestSupport.waitUntil(what, condition);
    }

    /** Lets the screen's clock run on (polls, cooldowns, reminders). */
    static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static int image(View view) {
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    // ---- voice prompts: the SoundPool of AppContext.getSoundManager() ----

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes the sound manager and waits until its 41 clips are loaded. */
    static void loadSounds() {
        AppContext.getSoundManager();
        waitFor("sounds loaded", () -> ((Map<?, ?>) field(SoundManager.soundPlayer, "soundIds")).size() == 41);
    }

    private static SoundPool pool() {
        return (SoundPool) field(SoundManager.soundPlayer, "soundPool");
    }

    static boolean played(int rawId) {
        return shadowOf(pool()).wasResourcePlayed(rawId);
    }

    static void forgetSounds() {
        shadowOf(pool()).clearPlayed();
    }
}

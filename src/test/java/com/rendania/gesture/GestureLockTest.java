/*
 * Robolectric tests of the gesture lock, whose state is three preference keys: the stored code,
 * whether a code is set, and whether the lock is switched on. Most tests call lockOn to write
 * those keys directly, then step through the screens by launching each expected activity
 * themselves. startedFrom checks which activity the previous screen started. draw feeds the
 * gesture pad a synthetic one-finger swipe, and the assertions read the tip text, toasts and
 * preferences after each drawing. The background test also fakes the process list that
 * ActivityManager reports.
 */
package com.rendania.gesture;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.mh.library.network.ControlParams;
import com.mh.library.util.PrefsUtil;
import com.rendania.TestSupport;
import com.rendania.api.AccountPrefs;
import com.rendania.app.AppContext;
import com.rendania.ui.GestureEditActivity;
import com.rendania.ui.GesturePassWord;
import com.rendania.ui.GestureVerifyActivity;
import com.rendania.ui.GuideActivity;
import com.rendania.ui.Login;
import com.rendania.ui.MainActivity;
import com.rendania.ui.R;
import com.rendania.ui.SafeActivity;
import com.rendania.ui.SafeSettingGesturePwdCreateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gesture lock: its state, creating, switching and changing it, and the check it puts in front of the app. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void safetyScreenShowsTheLockStateAndOpensCreationOrSettings() {
        // With no code set, the label shows unset and the click opens the creation intro,
        // finishing the safety screen.
        SafeActivity safe = TestSupport.launch(SafeActivity.class);
        assertEquals("未设置", TestSupport.text(safe.getWindow().getDecorView(), R.id.tv_safe_set_gesture_password));
        TestSupport.click(safe, R.id.tv_safe_set_gesture_password);
        assertEquals(SafeSettingGesturePwdCreateActivity.class.getName(), startedFrom(safe));
        assertTrue(safe.isFinishing());

        // A code that is set but switched off shows a different label and leads to the switch
        // settings instead.
        lockOn("1235");
        PrefsUtil.put(AppContext.context, "isSwitchStatus", false);
        safe = TestSupport.launch(SafeActivity.class);
        assertEquals("关闭", TestSupport.text(safe.getWindow().getDecorView(), R.id.tv_safe_set_gesture_password));
        TestSupport.click(safe, R.id.tv_safe_set_gesture_password);
        assertEquals(GesturePassWord.class.getName(), startedFrom(safe));

        PrefsUtil.put(AppContext.context, "isSwitchStatus", true);
        safe = TestSupport.launch(SafeActivity.class);
        assertEquals("已打开", TestSupport.text(safe.getWindow().getDecorView(), R.id.tv_safe_set_gesture_password));
    }

    @Test
    public void createdGestureIsDrawnTwiceAndSavedForTheCheck() {
        new AccountPrefs("UserAccount").saveAccount(TestSupport.USER, TestSupport.PASSWORD);
        SafeSettingGesturePwdCreateActivity intro = TestSupport.launch(SafeSettingGesturePwdCreateActivity.class);
        TestSupport.click(intro, R.id.gesture_pwd_create_btn);
        assertEquals(GestureEditActivity.class.getName(), startedFrom(intro));

        GestureEditActivity edit = TestSupport.launch(GestureEditActivity.class);
        // The first drawing only asks for a repeat; a different second drawing is rejected and
        // nothing is saved.
        draw(edit, "1235");
        assertEquals("请再次绘制手势密码", TestSupport.text(edit.getWindow().getDecorView(), R.id.text_tip));
        draw(edit, "1478");
        assertEquals("两次绘制不一致，请重新绘制", TestSupport.text(edit.getWindow().getDecorView(), R.id.text_tip));
        assertEquals(false, PrefsUtil.get(AppContext.context, "isSetGesturePassWord", false));
        // After a mismatch both drawings start again.
        draw(edit, "1235");
        draw(edit, "1235");
        // A matching pair stores the code, marks it set and switches the lock on in one step.
        assertEquals("1235", PrefsUtil.get(AppContext.context, "gesturePsd", ""));
        assertEquals(true, PrefsUtil.get(AppContext.context, "isSetGesturePassWord", false));
        assertEquals(true, PrefsUtil.get(AppContext.context, "isSwitchStatus", false));
        assertEquals(SafeActivity.class.getName(), startedFrom(edit));
        assertTrue(edit.isFinishing());

        // The safety screen shows the lock on without asking again for the gesture just drawn.
        SafeActivity safe = TestSupport.launch(SafeActivity.class);
        assertEquals("已打开", TestSupport.text(safe.getWindow().getDecorView(), R.id.tv_safe_set_gesture_password));
        // No further activity is started, so no check is asked for.
        assertNull(shadowOf(safe).getNextStartedActivity());
    }

    @Test
    public void lockGoesOffAfterTheGestureAndOnAgain() {
        lockOn("1235");
        GesturePassWord settings = TestSupport.launch(GesturePassWord.class);
        CompoundButton lock = (CompoundButton) settings.findViewById(R.id.sb_gexture_password_switch);
        assertTrue(lock.isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_modification_gesture_password).getVisibility());
        // Switching off needs the gesture first: the check is started and the preference stays on
        // until it passes.
        lock.performClick();
        assertEquals(GestureVerifyActivity.class.getName(), startedFrom(settings));
        assertEquals(true, PrefsUtil.get(AppContext.context, "isSwitchStatus", false));

        GestureVerifyActivity verify = TestSupport.launch(GestureVerifyActivity.class);
        draw(verify, "1236");
        // A wrong drawing only lowers the remaining tries and leaves the lock on.
        assertEquals("密码错误,还可再试2次", TestSupport.text(verify.getWindow().getDecorView(), R.id.text_tip));
        assertEquals(true, PrefsUtil.get(AppContext.context, "isSwitchStatus", false));
        // The correct drawing switches the lock off and returns to the safety screen.
        draw(verify, "1235");
        assertEquals("已关闭  手势密码锁定", TestSupport.toast());
        assertEquals(false, PrefsUtil.get(AppContext.context, "isSwitchStatus", false));
        assertEquals(SafeActivity.class.getName(), startedFrom(verify));

        settings = TestSupport.launch(GesturePassWord.class);
        lock = (CompoundButton) settings.findViewById(R.id.sb_gexture_password_switch);
        assertFalse(lock.isChecked());
        // While off, the change-gesture row is invisible; switching on needs no check and shows it
        // again.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.ll_modification_gesture_password).getVisibility());
        lock.performClick();
        assertEquals("已开启  手势密码锁定", TestSupport.toast());
        assertEquals(true, PrefsUtil.get(AppContext.context, "isSwitchStatus", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_modification_gesture_password).getVisibility());
    }

    @Test
    public void gestureIsChangedAfterTheOldOneEvenAfterACancelledLockOff() {
        lockOn("1235");
        // A lock-off given up on the check leaves the next check to its own request.
        TestSupport.click(TestSupport.launch(GesturePassWord.class), R.id.sb_gexture_password_switch);
        TestSupport.click(TestSupport.launch(GestureVerifyActivity.class), R.id.text_cancel);

        GesturePassWord settings = TestSupport.launch(GesturePassWord.class);
        // Changing the gesture asks for the old one, and a correct drawing goes on to the edit
        // screen with the lock still on.
        TestSupport.click(settings, R.id.tv_safe_modification_gesture_password);
        assertEquals(GestureVerifyActivity.class.getName(), startedFrom(settings));
        GestureVerifyActivity verify = TestSupport.launch(GestureVerifyActivity.class);
        assertEquals("请输入原手势密码", TestSupport.text(verify.getWindow().getDecorView(), R.id.text_phone_number));
        draw(verify, "1235");
        assertEquals(GestureEditActivity.class.getName(), startedFrom(verify));
        assertEquals(true, PrefsUtil.get(AppContext.context, "isSwitchStatus", false));

        GestureEditActivity edit = TestSupport.launch(GestureEditActivity.class);
        // Read with a default of true, so the flag must be stored as false by the time the edit
        // screen is up.
        assertEquals(false, PrefsUtil.get(AppContext.context, "isModificationGesturePassword", true));
        draw(edit, "7895");
        draw(edit, "7895");
        assertEquals("7895", PrefsUtil.get(AppContext.context, "gesturePsd", ""));
        assertEquals(true, PrefsUtil.get(AppContext.context, "isSwitchStatus", false));
    }

    @Test
    public void comingBackFromTheBackgroundAsksForTheGesture() {
        lockOn("1235");
        new AccountPrefs("UserAccount").saveAccount(TestSupport.USER, TestSupport.PASSWORD);
        // Set to a value other than the stored code; the later drawing of 1235 is still accepted.
        AppContext.gestureCode = "1234";
        // The shadow reports no process yet, and no check is started on the first start.
        ActivityController<SafeActivity> screen = Robolectric.buildActivity(SafeActivity.class).setup();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        // The process is reported cached while the screen stops, which must set isbackground.
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        screen.pause().stop();
        assertEquals(true, PrefsUtil.get(AppContext.context, "isbackground", false));
        // Reported in the foreground again on restart, the screen starts the check and raises
        // gestureVerifying; launching the check screen lowers the flag.
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        screen.restart().resume();
        assertEquals(GestureVerifyActivity.class.getName(), startedFrom(screen.get()));
        assertTrue(AppContext.gestureVerifying);

        GestureVerifyActivity verify = TestSupport.launch(GestureVerifyActivity.class);
        assertFalse(AppContext.gestureVerifying);
        // A correct drawing only finishes the check, clears isbackground and starts nothing,
        // leaving the user on the screen beneath.
        draw(verify, "1235");
        assertTrue(verify.isFinishing());
        assertEquals(false, PrefsUtil.get(AppContext.context, "isbackground", true));
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void startWithTheLockOnLogsInAfterTheGesture() {
        TestSupport.userWithCar();
        new AccountPrefs("UserAccount").saveAccount(TestSupport.USER, TestSupport.PASSWORD);
        // Marks the first start as done before the guide opens.
        AppContext.context.getSharedPreferences("phone", Context.MODE_PRIVATE).edit().putBoolean("firststart", false).commit();
        lockOn("1235");

        GuideActivity guide = TestSupport.launch(GuideActivity.class);
        // The guide's first step is the check, and its intent is handed to the launch so any
        // extras carry over.
        Intent check = shadowOf(guide).getNextStartedActivity();
        assertEquals(GestureVerifyActivity.class.getName(), check.getComponent().getClassName());
        GestureVerifyActivity verify = TestSupport.launch(GestureVerifyActivity.class, check);
        draw(verify, "1235");
        // After the gesture the guide is started again, with automatic login off and no token yet.
        assertEquals(GuideActivity.class.getName(), startedFrom(verify));
        assertEquals(false, PrefsUtil.get(AppContext.context, "automaticLogin", true));
        assertNull(ControlParams.token);

        // The second guide launch logs in, sets the token and starts the main screen.
        assertEquals(MainActivity.class.getName(),
                TestSupport.waitForStart(TestSupport.launch(GuideActivity.class)).getComponent().getClassName());
        assertTrue(ControlParams.token != null);
    }

    @Test
    public void threeWrongGesturesOrAForgottenOneWipeThePasswordAndOpenLogin() {
        // Pass 0 makes three wrong drawings and pass 1 uses the forgot link. Each pass saves the
        // account and the lock again, because both paths wipe them.
        for (int forgot = 0; forgot < 2; forgot++) {
            new AccountPrefs("UserAccount").saveAccount(TestSupport.USER, TestSupport.PASSWORD);
            lockOn("1235");
            PrefsUtil.put(AppContext.context, "automaticLogin", true);
            GestureVerifyActivity verify = TestSupport.launch(GestureVerifyActivity.class);
            if (forgot == 1) {
                TestSupport.click(verify, R.id.text_forget_gesture);
                assertEquals(true, PrefsUtil.get(AppContext.context, "isForgetGesture", false));
            } else {
                draw(verify, "1236");
                draw(verify, "1236");
                // Two misses start nothing and keep the code; the third wipes the code, the set
                // flag and the switch.
                assertNull(shadowOf(verify).getNextStartedActivity());
                assertEquals("1235", PrefsUtil.get(AppContext.context, "gesturePsd", ""));
                draw(verify, "1236");
                assertEquals("", PrefsUtil.get(AppContext.context, "gesturePsd", ""));
                assertEquals(false, PrefsUtil.get(AppContext.context, "isSetGesturePassWord", true));
                assertEquals(false, PrefsUtil.get(AppContext.context, "isSwitchStatus", true));
            }
            assertEquals(Login.class.getName(), startedFrom(verify));
            assertTrue(verify.isFinishing());
            // Both paths clear the saved password before login opens.
            assertEquals("", new AccountPrefs("UserAccount").getStringValue("password"));
            // The next check (lock-off, change) must not restart the app's login.
            assertEquals(false, PrefsUtil.get(AppContext.context, "automaticLogin", true));
        }
    }

    /** A gesture is set and the lock is on. */
    static void lockOn(String code) {
        // All three keys are needed: the first test shows that a set code with the switch off
        // behaves differently.
        PrefsUtil.put(AppContext.context, "gesturePsd", code);
        PrefsUtil.put(AppContext.context, "isSetGesturePassWord", true);
        PrefsUtil.put(AppContext.context, "isSwitchStatus", true);
    }

    private static void appImportance(int importance) {
        // Replaces the shadow's process list with a single entry for this package at the given
        // importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                AppContext.context.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    static String startedFrom(Activity activity) {
        // Waits for the activity's next started intent and returns its target class name.
        return TestSupport.waitForStart(activity).getComponent().getClassName();
    }

    /** Draws the code (dots 1-9, row by row) on the screen's gesture pad with one finger. */
    static void draw(Activity activity, String code) {
        // The idle lets layout finish, so the pad has a width and block is above zero.
        TestSupport.idle();
        ViewGroup pad = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.gesture_container)).getChildAt(0);
        // Touches go to the pad's last child, the top view of the pad, which is divided into a 3
        // by 3 grid.
        View line = pad.getChildAt(pad.getChildCount() - 1);
        int block = line.getWidth() / 3;
        assertTrue(block > 0);
        long down = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < code.length(); i++) {
            // Dot 5 becomes index 4, column 1, row 1. With a width of 300, block is 100 and the
            // point is (150, 150); block / 2 uses integer division.
            int dot = code.charAt(i) - '1';
            x = block * (dot % 3) + block / 2;
            y = block * (dot / 3) + block / 2;
            touch(line, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        // The finger lifts at the last dot, and every event shares the same down time, so it is
        // one gesture.
        touch(line, down, MotionEvent.ACTION_UP, x, y);
        TestSupport.idle();
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // The event is recycled once dispatch returns, so each touch needs a new one.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

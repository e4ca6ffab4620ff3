/*
 * Drives the launcher screen in Robolectric against the backend that ApiClient reaches, and checks
 * which screen it opens under each start condition. Every test starts from TestSupport.setUp. The
 * later-start tests first create the backend user and may save an account in the "UserAccount"
 * prefs. They then clear the first-start flag through Account.notFirstStart, because while that
 * flag is unset the guide pages show instead of a login. Outcomes are read from the intents that
 * the shadow activity records, so a test that expects no screen asserts a null next intent.
 */
package com.rendania.account;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.mh.library.network.ApiClient;
import com.mh.library.network.ControlParams;
import com.mh.library.util.PrefsUtil;
import com.rendania.TestSupport;
import com.rendania.api.AccountPrefs;
import com.rendania.app.AppContext;
import com.rendania.ui.GestureVerifyActivity;
import com.rendania.ui.GuideActivity;
import com.rendania.ui.Login;
import com.rendania.ui.MainActivity;
import com.rendania.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen: first start, the quiet login of later starts, the gesture hand-off. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void firstStartAsksPermissionsTurnsThePagesAndOpensLogin() {
        GuideActivity guide = TestSupport.launch(GuideActivity.class);
        // getLastRequestedPermission holds only the most recent request, and containsAll lets the
        // screen ask for more than these four permissions without failing the test.
        List<String> asked = Arrays.asList(shadowOf(guide).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // The flag already reads false right after launch, so the screen records the first start
        // as soon as it shows, not when the pages are left.
        assertFalse(guide.getSharedPreferences("phone", Context.MODE_PRIVATE).getBoolean("firststart", true));

        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.ll);
        // Child 4 of the dot row is the fifth dot. Clicking it must move the pager to page 4,
        // disable that page's dot and leave the other dots, dot 0 among them, enabled.
        dots.getChildAt(4).performClick();
        TestSupport.idle();
        assertEquals(4, pager.getCurrentItem());
        assertFalse(dots.getChildAt(4).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());

        // The pager's children are only the pages the ViewPager has created, so each created page
        // is clicked; the test needs only one of them to start Login.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        // Besides starting Login, the guide finishes itself, so Back cannot return to it.
        assertEquals(Login.class.getName(), TestSupport.waitForStart(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterStartLogsInWithTheSavedAccount() {
        // A saved correct account plus a cleared first-start flag takes the quiet-login path: no
        // form is shown, and the user message, the token and the "username" preference are filled
        // before the main screen opens.
        TestSupport.newUser();
        new AccountPrefs("UserAccount").saveAccount(TestSupport.USER, TestSupport.PASSWORD);
        Account.notFirstStart();
        GuideActivity guide = TestSupport.launch(GuideActivity.class);
        assertEquals(MainActivity.class.getName(), TestSupport.waitForStart(guide).getComponent().getClassName());
        assertEquals(TestSupport.PHONE, AppContext.userMessage.getMobile());
        assertTrue(ControlParams.token != null);
        assertEquals(TestSupport.USER, PrefsUtil.get(AppContext.context, "username", ""));
    }

    @Test
    public void laterStartOpensLoginWithoutPasswordOnRefusalOfflineAndOnTimeout() throws Exception {
        TestSupport.newUser();
        Account.notFirstStart();
        // With no saved account at all, Login opens directly.
        assertEquals(Login.class.getName(), startedFromGuide().getComponent().getClassName());

        // With a wrong saved password, the backend's refusal text shows as a toast and Login
        // opens.
        new AccountPrefs("UserAccount").saveAccount(TestSupport.USER, "wrong1");
        assertEquals(Login.class.getName(), startedFromGuide().getComponent().getClassName());
        assertEquals("用户名或密码错误", TestSupport.toast());

        new AccountPrefs("UserAccount").saveAccount(TestSupport.USER, TestSupport.PASSWORD);
        // Offline, the login fails before any token is issued, so the token stays null.
        TestSupport.online(false);
        assertEquals(Login.class.getName(), startedFromGuide().getComponent().getClassName());
        assertNull(ControlParams.token);

        TestSupport.online(true);
        // This socket listens but never accepts. A connection waits in its backlog and no reply
        // ever comes, so the request hangs instead of failing.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ApiClient.getInstance().setBaseUrl("http://127.0.0.1:" + silent.getLocalPort() + "/web/api/");
        GuideActivity guide = TestSupport.launch(GuideActivity.class);
        // While the request hangs, nothing has been started yet.
        assertNull(shadowOf(guide).getNextStartedActivity());
        // Moving the main looper's clock forward 16 seconds runs the screen's own delayed
        // fallback, which opens Login although the request has not finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(Login.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Closing the socket makes the hanging call fail. The rest of the test checks that this
        // late failure is ignored.
        silent.close();
        // The failure that comes after the timeout opens no second screen.
        Field client = ApiClient.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        final Dispatcher calls = ((OkHttpClient) client.get(ApiClient.getInstance())).dispatcher();
        TestSupport.waitUntil("the late failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A running-call count of zero means the late failure has reached its callback.
                return calls.runningCallsCount() == 0;
            }
        });
        // Running the main-thread work that the failure posted, before the last check.
        TestSupport.idle();
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void gestureLockHandsTheStartToTheGestureCheckWhichThenLogsIn() {
        TestSupport.newUser();
        new AccountPrefs("UserAccount").saveAccount(TestSupport.USER, TestSupport.PASSWORD);
        Account.notFirstStart();
        // The switch, the "set" flag and a stored gesture together turn the gesture lock on.
        PrefsUtil.put(AppContext.context, "isSwitchStatus", true);
        PrefsUtil.put(AppContext.context, "isSetGesturePassWord", true);
        PrefsUtil.put(AppContext.context, "gesturePsd", "1235");
        GuideActivity guide = TestSupport.launch(GuideActivity.class);
        TestSupport.idle();
        Intent started = shadowOf(guide).getNextStartedActivity();
        assertEquals(GestureVerifyActivity.class.getName(), started.getComponent().getClassName());
        // The guide sets automaticLogin so that the gesture check logs in afterwards. No token is
        // fetched before the gesture matches.
        assertEquals(true, PrefsUtil.get(AppContext.context, "automaticLogin", false));
        assertNull(ControlParams.token);

        // After a match the gesture check (shown, so no longer verifying) starts this screen again.
        AppContext.gestureVerifying = false;
        // Resetting automaticLogin as well makes the relaunch take the plain saved-account login
        // path.
        PrefsUtil.put(AppContext.context, "automaticLogin", false);
        assertEquals(MainActivity.class.getName(), startedFromGuide().getComponent().getClassName());
    }

    /**
     * Launches a fresh guide and waits for the intent it starts.
     */
    private static Intent startedFromGuide() {
        return TestSupport.waitForStart(TestSupport.launch(GuideActivity.class));
    }
}

/*
 * Feeds answers and failures straight to NetworkCallback, with a null call, and checks whether
 * onSuccess or onError is reached and with what. The shared callback writes each outcome into
 * seen, as "ok:body;" or "code:message;". answer and failure clear seen first, so each returns the
 * trace of one call. Other tests check effects on static state: the token and user kept after a
 * login answer, the fallback base URL after a 403, and the quiet login after a 401. That quiet
 * login either restores the token or clears the saved password and broadcasts the failure.
 */
package com.rendania.core;

import android.content.Intent;

import com.mh.library.network.ApiClient;
import com.mh.library.network.ControlParams;
import com.mh.library.util.PrefsUtil;
import com.rendania.TestSupport;
import com.rendania.api.AccountPrefs;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The answer and failure rules every request rests on. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCallbackTest {
    /**
     * seen holds the trace of a single callback call and is reset at the start of answer and
     * failure.
     */
    private final StringBuilder seen = new StringBuilder();

    private final NetworkCallback callback = new NetworkCallback() {
        @Override
        public void onSuccess(String s) {
            seen.append("ok:").append(s).append(';');
        }

        @Override
        public void onError(int code, String message) {
            seen.append(code).append(':').append(message).append(';');
        }
    };

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    private String answer(String body) {
        seen.setLength(0);
        // Response.success wraps the body as a successful answer.
        callback.onResponse(null, Response.success(body));
        return seen.toString();
    }

    private String failure(Throwable t) {
        seen.setLength(0);
        callback.onFailure(null, t);
        return seen.toString();
    }

    @Test
    public void answersReachSuccessOrErrorByErrno() {
        // With errno 0, onSuccess gets the data field alone, or the whole body when there is no
        // data. A nonzero errno goes to onError with that errno and msg. An empty body gives code
        // 233.
        assertEquals("ok:[1,2];", answer("{\"errno\":0,\"data\":[1,2]}"));
        assertEquals("ok:{\"errno\":0};", answer("{\"errno\":0}"));
        assertEquals("7:no car;", answer("{\"errno\":7,\"msg\":\"no car\"}"));
        assertEquals("233:获取的返回值s为空值;", answer(""));
    }

    @Test
    public void loginAnswerKeepsTokenAndUserBeforeItsSuccessRuns() {
        // An array lets the anonymous callback write a value the test can read afterwards.
        final String[] held = new String[1];
        new NetworkCallback() {
            @Override
            public void onSuccess(String s) {
                // Reading the static token and user inside onSuccess shows they were stored before
                // onSuccess ran.
                held[0] = ControlParams.token + "/" + AppContext.userMessage.getUserName();
            }

            @Override
            public void onError(int code, String message) {
            }
        }.onResponse(null, Response.success("{\"errno\":0,\"data\":\"tok1\",\"user\":[{\"id\":5,\"userName\":\"driver01\",\"mobile\":\"13800000001\"}]}"));
        assertEquals("tok1/driver01", held[0]);
        assertTrue(AppContext.userLoaded);
    }

    @Test
    public void failuresMapToCodes() {
        // Only the code before the first ':' is checked. For example, "HTTP 500 ..." maps to 500,
        // "network not connected" to -2, a SocketTimeoutException to 604, and an unrecognised
        // message to 600.
        assertEquals("500", failure(new IOException("HTTP 500 Server Error")).split(":")[0]);
        assertEquals("-2", failure(new IOException("network not connected")).split(":")[0]);
        assertEquals("604", failure(new SocketTimeoutException("timeout")).split(":")[0]);
        assertEquals("600", failure(new IOException("unexpected end of stream")).split(":")[0]);
        // With userLoaded false, a 401 failure is still reported with code 401.
        AppContext.userLoaded = false;
        assertEquals("401", failure(new IOException("HTTP 401 Unauthorized")).split(":")[0]);
    }

    @Test
    public void forbiddenSwitchesToTheFallbackUrlAndReportsTheFailure() {
        // The fallback base URL comes from this system property. It points at port 1 on loopback,
        // so the request built below is never sent.
        System.setProperty("rendania.api.fallback", "http://127.0.0.1:1/fallback/");
        try {
            // A 403 is reported to the callback as 600, with the exception's toString as the
            // message.
            assertEquals("600:java.io.IOException: HTTP 403 Forbidden;", failure(new IOException("HTTP 403 Forbidden")));
            // Building a login call without running it shows the base URL ApiClient now uses;
            // removing "login" from it leaves the fallback.
            assertEquals("http://127.0.0.1:1/fallback/",
                    ApiClient.getInstance().getService().login(new java.util.HashMap<String, String>(),
                            new java.util.HashMap<String, String>()).request().url().toString().replace("login", ""));
        } finally {
            // TestSupport.setUp runs again even when an assertion fails, so the state changed here
            // is reset.
            TestSupport.setUp();
        }
    }

    @Test
    public void expiredLoginIsReportedAndRenewedWithTheSavedAccount() {
        TestSupport.newUser();
        // The account is saved under "UserAccount" with the credentials of the user just
        // registered, so the quiet login can succeed.
        new AccountPrefs("UserAccount").saveAccount(TestSupport.USER, TestSupport.PASSWORD);
        // userLoaded is set to true because a 401 in this state starts the quiet login.
        AppContext.userLoaded = true;
        assertEquals("401:java.io.IOException: HTTP 401 Unauthorized;", failure(new IOException("HTTP 401 Unauthorized")));
        TestSupport.waitUntil("the quiet login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ControlParams.token != null;
            }
        });
        assertTrue(AppContext.userLoaded);
    }

    @Test
    public void failedRenewalClearsThePasswordAndTellsTheScreens() {
        // Backend knows no such account, so the quiet login that follows the 401 is refused.
        new AccountPrefs("UserAccount").saveAccount("nobody", "wrong1");
        AppContext.userLoaded = true;
        failure(new IOException("HTTP 401 Unauthorized"));
        TestSupport.waitUntil("the refused quiet login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (Boolean) PrefsUtil.get(AppContext.context, "isAuthenticationFailure", false);
            }
        });
        // After the refusal the saved password is empty rather than removed.
        assertEquals("", new AccountPrefs("UserAccount").getStringValue("password"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent by the application tells open screens that authentication
        // failed.
        assertEquals("RefreshAuthenticationFailure", sent.get(sent.size() - 1).getAction());
        assertNull(ControlParams.token);
    }
}

/*
 * Drives the account screens under Robolectric against the in-process Backend: registering from
 * Login with an SMS code, opening the terms page, and recovering a password or a user name. Each
 * test launches screens with TestSupport.launch, often from the intent the previous screen
 * started, then types and clicks by view id. It checks both what the user sees (toasts, dialogs,
 * labels) and what Backend.state() now holds. Server answers arrive asynchronously, so checks that
 * depend on them go through TestSupport.waitUntil or waitForToast rather than asserting at once.
 */
package com.rendania.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.rendania.TestSupport;
import com.rendania.api.AccountPrefs;
import com.rendania.entitys.JavaScript;
import com.rendania.ui.ForgetPasswordOrName;
import com.rendania.ui.Login;
import com.rendania.ui.MainActivity;
import com.rendania.ui.R;
import com.rendania.ui.RegistActivity;
import com.rendania.ui.TermsServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering from Login, the terms page, and recovering a password or user name. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * A number with no account, so registering it can succeed; TestSupport.PHONE is the number
     * that newUser registers and that the refusal tests treat as taken.
     */
    private static final String PHONE = "13900000002";

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void registerWithAnSmsCodeThenLogsInAndOpensMain() {
        Login login = TestSupport.launch(Login.class);
        TestSupport.click(login, R.id.registbtn);
        // The register screen is launched from the intent Login actually started, so a wrong
        // target for the register button fails here.
        final RegistActivity regist = TestSupport.launch(RegistActivity.class, shadowOf(login).getNextStartedActivity());
        TestSupport.type(regist, R.id.register_name, PHONE);
        Button getCode = (Button) regist.findViewById(R.id.register_getcode);
        // The idle label is kept so it can be compared once the countdown has run out.
        String label = getCode.getText().toString();
        TestSupport.click(regist, R.id.register_getcode);
        TestSupport.waitUntil("the code and the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the backend must have issued a code of kind "1" for
                // this number, and the countdown must have disabled the button.
                return Backend.state().smsCode(PHONE, "1") != null && !regist.findViewById(R.id.register_getcode).isEnabled();
            }
        });
        // Right after the request, the label shows the countdown's starting figure, 60.
        assertTrue(getCode.getText().toString().contains("60"));
        // Sixty simulated seconds on the main looper run the whole countdown, after which the
        // button must be enabled again and show the label it had before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals(label, getCode.getText().toString());
        TestSupport.type(regist, R.id.register_password, "abc123");
        TestSupport.type(regist, R.id.register_password_again, "abc123");
        // The code is read back from the backend, so the test does not depend on how codes are
        // generated.
        TestSupport.type(regist, R.id.register_code, Backend.state().smsCode(PHONE, "1"));
        TestSupport.click(regist, R.id.registerbtn);
        Intent main = TestSupport.waitForStart(regist);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flag clears the task, so back cannot return to the register or login screens.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("abc123", Backend.state().user(PHONE).password);
        // Besides the account being created with the typed password, the user name must be saved
        // under userName in the UserAccount preferences.
        assertEquals(PHONE, new AccountPrefs("UserAccount").getStringValue("userName"));
    }

    @Test
    public void registerRefusesBadPhoneTakenAccountMismatchAndWrongCode() {
        // Registers TestSupport.PHONE so the taken-number checks have an account to collide with.
        TestSupport.newUser();
        RegistActivity regist = TestSupport.launch(RegistActivity.class);
        TestSupport.type(regist, R.id.register_name, "12345");
        TestSupport.click(regist, R.id.register_getcode);
        // A five-digit number fails the local format check, so its toast can be read at once
        // without waiting.
        assertEquals("手机号码格式输入不正确", TestSupport.toast());

        // The taken-name check runs when focus leaves the name field: the field is focused,
        // filled, and focus then moves to the password field before waiting for the toast.
        regist.findViewById(R.id.register_name).requestFocus();
        TestSupport.type(regist, R.id.register_name, TestSupport.PHONE);
        regist.findViewById(R.id.register_password).requestFocus();
        waitForToast("该账号已被注册");
        // A code request for the taken number is refused by the server with a message of its own.
        TestSupport.click(regist, R.id.register_getcode);
        waitForToast("该手机号已被注册");

        TestSupport.type(regist, R.id.register_name, PHONE);
        TestSupport.type(regist, R.id.register_password, "abc123");
        TestSupport.type(regist, R.id.register_password_again, "abc124");
        TestSupport.type(regist, R.id.register_code, "000000");
        TestSupport.click(regist, R.id.registerbtn);
        // Mismatched passwords are caught before any request, so this toast is read directly; only
        // after they match does the wrong code reach the server.
        assertEquals("亲！您两次输入的密码不相同哦", TestSupport.toast());
        TestSupport.type(regist, R.id.register_password_again, "abc123");
        TestSupport.click(regist, R.id.registerbtn);
        waitForToast("验证码错误");
        // The refused code must leave no account for PHONE.
        assertNull(Backend.state().user(PHONE));
    }

    @Test
    public void termsPageLoadsTheServersAddressWithItsBridge() {
        RegistActivity regist = TestSupport.launch(RegistActivity.class);
        TestSupport.click(regist, R.id.register_textview_protocol);
        TermsServiceActivity terms = TestSupport.launch(TermsServiceActivity.class, shadowOf(regist).getNextStartedActivity());
        final WebView web = (WebView) terms.findViewById(R.id.web_terms_service);
        TestSupport.waitUntil("the terms page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        // The page address is the API base with its "api/" segment removed and terms.html
        // appended, so a base ending in /api/ yields the same path ending in /terms.html.
        assertEquals(Backend.apiUrl().replace("api/", "") + "terms.html", shadowOf(web).getLastLoadedUrl());
        // JavaScript must be on for the page to reach the js_invoke bridge; calling that bridge's
        // back() and idling must finish the terms screen.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        ((JavaScript) shadowOf(web).getJavascriptInterface("js_invoke")).back();
        TestSupport.idle();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void recoverThePasswordThenTheUserNameBackToLogin() {
        TestSupport.newUser();
        Login login = TestSupport.launch(Login.class);
        TestSupport.click(login, R.id.updatepassbtn);
        // The same intent is launched twice: first for a password reset, then for user-name
        // recovery.
        Intent open = shadowOf(login).getNextStartedActivity();
        ForgetPasswordOrName forget = TestSupport.launch(ForgetPasswordOrName.class, open);
        requestCode(forget);
        TestSupport.type(forget, R.id.et_forget_user_pws_or_name_pws, "new456");
        TestSupport.type(forget, R.id.et_forget_user_pws_or_name_again_pws, "new456");
        TestSupport.click(forget, R.id.btn_forget_user_pws_or_name_done);
        waitForToast("修改密码成功");
        // Success both finishes the screen and replaces the stored password.
        assertTrue(forget.isFinishing());
        assertEquals("new456", Backend.state().user(TestSupport.PHONE).password);

        forget = TestSupport.launch(ForgetPasswordOrName.class, open);
        // The retrieve-name choice turns the done action into showing the user name, so no new
        // password is typed.
        TestSupport.click(forget, R.id.rb_forget_user_pws_or_name_retrieve_name);
        requestCode(forget);
        TestSupport.click(forget, R.id.btn_forget_user_pws_or_name_done);
        TestSupport.waitUntil("the user name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // The dialog's message embeds TestSupport.USER.
        assertEquals("您的用户名是：" + TestSupport.USER + ",请妥善保管。", Account.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Confirming the dialog starts Login, which must show the recovered name in its UserName
        // field.
        Login back = TestSupport.launch(Login.class, shadowOf(forget).getNextStartedActivity());
        assertEquals(TestSupport.USER, TestSupport.text(back.getWindow().getDecorView(), R.id.UserName));
    }

    @Test
    public void recoverRefusesBadAccountUnknownPhoneMismatchAndWrongCode() {
        TestSupport.newUser();
        ForgetPasswordOrName forget = TestSupport.launch(ForgetPasswordOrName.class);
        TestSupport.type(forget, R.id.et_forget_user_pws_or_name_phone_number_or_email, "abc");
        TestSupport.click(forget, R.id.btn_forget_user_pws_or_name_register_code);
        // "abc" is neither a phone number nor an e-mail address, so it is refused locally without
        // a request.
        assertEquals("请输入正确的邮箱或手机号", TestSupport.toast());
        TestSupport.type(forget, R.id.et_forget_user_pws_or_name_phone_number_or_email, PHONE);
        // PHONE has no account in this test, so the server refuses to send a code.
        TestSupport.click(forget, R.id.btn_forget_user_pws_or_name_register_code);
        waitForToast("该账号未注册");

        TestSupport.type(forget, R.id.et_forget_user_pws_or_name_phone_number_or_email, TestSupport.PHONE);
        TestSupport.type(forget, R.id.et_forget_user_pws_or_name_verification_code, "000000");
        TestSupport.type(forget, R.id.et_forget_user_pws_or_name_pws, "new456");
        TestSupport.type(forget, R.id.et_forget_user_pws_or_name_again_pws, "new457");
        TestSupport.click(forget, R.id.btn_forget_user_pws_or_name_done);
        // The password mismatch is caught locally; once the passwords match, the wrong code goes
        // to the server.
        assertEquals("两次输入的密码不一致请重新输入", TestSupport.toast());
        TestSupport.type(forget, R.id.et_forget_user_pws_or_name_again_pws, "new456");
        TestSupport.click(forget, R.id.btn_forget_user_pws_or_name_done);
        waitForToast("验证码错误");
        // The stored password must still be the one newUser created.
        assertEquals(TestSupport.PASSWORD, Backend.state().user(TestSupport.PHONE).password);
    }

    /**
     * Requests a recovery code for TestSupport.PHONE, waits for the sent toast, and types the code
     * the backend recorded under kind "find"; the caller must already have an account for that
     * number.
     */
    private static void requestCode(ForgetPasswordOrName forget) {
        TestSupport.type(forget, R.id.et_forget_user_pws_or_name_phone_number_or_email, TestSupport.PHONE);
        TestSupport.click(forget, R.id.btn_forget_user_pws_or_name_register_code);
        waitForToast("验证码已发送  请注意查收");
        assertNotNull(Backend.state().smsCode(TestSupport.PHONE, "find"));
        TestSupport.type(forget, R.id.et_forget_user_pws_or_name_verification_code,
                Backend.state().smsCode(TestSupport.PHONE, "find"));
    }

    /**
     * Polls until the latest toast equals text exactly; it has package access.
     */
    static void waitForToast(final String text) {
        TestSupport.waitUntil("the message " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(TestSupport.toast());
            }
        });
    }
}

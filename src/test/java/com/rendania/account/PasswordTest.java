/*
 * Covers the password change form and the screen that clears a login lock with an SMS code. setUp
 * creates the backend user and puts the app in the logged-in state through Account.loggedIn, so
 * the change form can reach the server at once. Each outcome is checked both on the app side
 * (toast or finishing state) and on the backend user record, which separates local refusals from
 * server-side ones. fill types the old, new and repeated passwords and then presses confirm, in
 * that order.
 */
package com.rendania.account;

import android.app.AlertDialog;
import android.content.Intent;

import com.rendania.TestSupport;
import com.rendania.api.AccountPrefs;
import com.rendania.ui.ChangePasswordActivity;
import com.rendania.ui.ClearLoginStatus;
import com.rendania.ui.Login;
import com.rendania.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import standin.backend.Backend;

import static com.rendania.account.RegisterTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Changing the password, and clearing the login lock that a logout may leave. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
        TestSupport.newUser();
        Account.loggedIn(TestSupport.USER, TestSupport.PASSWORD);
    }

    @Test
    public void changePasswordClearsTheSavedOne() {
        ChangePasswordActivity change = TestSupport.launch(ChangePasswordActivity.class);
        fill(change, TestSupport.PASSWORD, "new456", "new456");
        // A successful change finishes the screen and blanks the saved password, so a later quiet
        // login cannot reuse the old one.
        waitForToast("密码修改成功，下次登录请使用新密码");
        assertTrue(change.isFinishing());
        assertEquals("", new AccountPrefs("UserAccount").getStringValue("password"));
        assertEquals("new456", Backend.state().user(TestSupport.USER).password);
    }

    @Test
    public void changePasswordRefusesMismatchSameAndWrongOld() {
        ChangePasswordActivity change = TestSupport.launch(ChangePasswordActivity.class);
        // Mismatched new passwords and an unchanged one are refused on the form itself, so these
        // toasts are read without waiting.
        fill(change, TestSupport.PASSWORD, "new456", "new457");
        assertEquals("两次新密码输入不一致", TestSupport.toast());
        fill(change, TestSupport.PASSWORD, TestSupport.PASSWORD, TestSupport.PASSWORD);
        assertEquals("原密码和新密码不能设为一样，请重试！", TestSupport.toast());
        // A wrong old password passes the form's checks and is refused by the server, leaving the
        // stored password unchanged.
        fill(change, "abc", "new456", "new456");
        waitForToast("原密码错误");
        assertEquals(TestSupport.PASSWORD, Backend.state().user(TestSupport.USER).password);
    }

    @Test
    public void aLockedLoginLeadsToClearingTheLockWithAnSmsCode() {
        // Setting a lock device other than this phone makes the backend answer the login with a
        // lock notice.
        Backend.state().user(TestSupport.USER).lockDevice = "another-phone";
        Login login = TestSupport.launch(Login.class);
        TestSupport.type(login, R.id.UserName, TestSupport.USER);
        TestSupport.type(login, R.id.textPasswd, TestSupport.PASSWORD);
        TestSupport.click(login, R.id.btnLogin);
        TestSupport.waitUntil("the lock notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该账号已禁止在其他手机登录".equals(Account.alertMessage());
            }
        });
        // The notice's positive button leads to the lock-clearing screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = TestSupport.waitForStart(login);
        assertEquals(ClearLoginStatus.class.getName(), next.getComponent().getClassName());
        final ClearLoginStatus clear = TestSupport.launch(ClearLoginStatus.class, next);
        // A number that is too short is refused before any code is requested.
        TestSupport.type(clear, R.id.et_clear_login_status_phone_number, "1380000");
        TestSupport.click(clear, R.id.btn_login_clear_login_status_get_code);
        assertEquals("请输入正确的手机号", TestSupport.toast());

        TestSupport.type(clear, R.id.et_clear_login_status_phone_number, TestSupport.PHONE);
        TestSupport.click(clear, R.id.btn_login_clear_login_status_get_code);
        // Two things must both hold: the backend has recorded a code for this phone, and the send
        // button is disabled while its countdown runs.
        TestSupport.waitUntil("the code and the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.state().smsCode(TestSupport.PHONE, "7") != null
                        && !clear.findViewById(R.id.btn_login_clear_login_status_get_code).isEnabled();
            }
        });
        // A wrong code leaves the lock in place on the backend.
        TestSupport.type(clear, R.id.et_clear_login_status_code, "000000");
        TestSupport.click(clear, R.id.btn_login_clear_login_status_confirm);
        waitForToast("验证码错误");
        assertEquals("another-phone", Backend.state().user(TestSupport.USER).lockDevice);

        // Typing back the code the backend recorded clears the lock and finishes the screen.
        TestSupport.type(clear, R.id.et_clear_login_status_code, Backend.state().smsCode(TestSupport.PHONE, "7"));
        TestSupport.click(clear, R.id.btn_login_clear_login_status_confirm);
        waitForToast("清除登录状态成功");
        assertTrue(clear.isFinishing());
        assertNull(Backend.state().user(TestSupport.USER).lockDevice);
    }

    /**
     * Fills the three fields in order and presses confirm; each call overwrites what the previous
     * call typed.
     */
    private static void fill(ChangePasswordActivity change, String old, String changed, String repeated) {
        TestSupport.type(change, R.id.old_password, old);
        TestSupport.type(change, R.id.new_password, changed);
        TestSupport.type(change, R.id.confirm_password, repeated);
        TestSupport.click(change, R.id.confirm_change);
    }
}

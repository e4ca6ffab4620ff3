/*
 * Drives the personal centre while logged in: it shows the user's phone, uploads a picked avatar,
 * opens its four links and logs out. A last test shows how an expired login that cannot be renewed
 * sends the main screen back to Login. setUp creates the backend user and the logged-in state
 * before each test. Backend effects are checked on the State user record. App-side effects are
 * checked on AppContext.userMessage, ControlParams.token and the saved account prefs. Network
 * results arrive asynchronously, so each one is polled with TestSupport.waitUntil before its
 * assertions.
 */
package com.rendania.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.mh.library.network.ControlParams;
import com.mh.library.network.request.UploadRequest;
import com.mh.library.util.DeviceInfo;
import com.mh.library.util.PrefsUtil;
import com.qiniu.android.storage.UploadManager;
import com.rendania.TestSupport;
import com.rendania.api.AccountPrefs;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.ui.ChangePasswordActivity;
import com.rendania.ui.CustomerFeedbackActivity;
import com.rendania.ui.FqaActvitiy;
import com.rendania.ui.Login;
import com.rendania.ui.MainActivity;
import com.rendania.ui.PayHistoryActivity;
import com.rendania.ui.PersonalCenterActivity;
import com.rendania.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.backend.Backend;
import standin.backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre: phone and avatar, a new avatar, its links, logging out; an expired login. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
        TestSupport.newUser();
        Account.loggedIn(TestSupport.USER, TestSupport.PASSWORD);
    }

    @Test
    public void showsThePhoneAndUploadsANewAvatar() throws Exception {
        // A 16 by 16 PNG is written to a fresh temporary folder, and the folder's path is set as a
        // system property before the centre launches, so the picker has one picture to offer.
        File pictures = Files.createTempDirectory("pictures").toFile();
        FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"));
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.setProperty("standin.pictures.dir", pictures.getPath());

        PersonalCenterActivity centre = TestSupport.launch(PersonalCenterActivity.class);
        assertEquals(TestSupport.PHONE, TestSupport.text(centre.getWindow().getDecorView(), R.id.tv_person_phone));
        // Tapping the avatar shows a popup window, and its album item starts the image picker for
        // a result.
        TestSupport.click(centre, R.id.iv_picture);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.item_select_photo_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());

        // The picker is built from the same intent the centre sent, and clicking its first grid
        // cell picks the one picture.
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(null, 0, 0);
        // The picker's result code and data are passed back to the centre as the result of the
        // pick request.
        shadowOf(centre).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final State.User user = Backend.state().user(TestSupport.USER);
        TestSupport.waitUntil("the saved avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poll waits for a non-empty headUri on the backend that equals the one in the
                // app's user message, so both the upload and the save have finished.
                String saved = user.info.get("headUri").getAsString();
                return !saved.isEmpty() && saved.equals(AppContext.userMessage.getHeadUri());
            }
        });
        String headUri = user.info.get("headUri").getAsString();
        assertEquals(headUri, AppContext.userMessage.getHeadUri());
        assertTrue(headUri.startsWith("http://resource.drivex.example/" + TestSupport.USER));
        // 31 is the length of the URL prefix asserted just above, so the substring is the upload
        // key, and the upload manager must hold a stored entry for it.
        assertNotNull(UploadManager.getStored(headUri.substring(31)));
    }

    @Test
    public void linksOpenPayHistoryPasswordFeedbackAndTroubleshooting() {
        PersonalCenterActivity centre = TestSupport.launch(PersonalCenterActivity.class);
        // Links and screens are paired by index, and each click is checked against the next
        // started intent.
        int[] links = {R.id.tv_pay_history, R.id.tv_change_password, R.id.tv_feedback, R.id.tv_troubleshooting};
        Class<?>[] screens = {PayHistoryActivity.class, ChangePasswordActivity.class, CustomerFeedbackActivity.class,
                FqaActvitiy.class};
        Intent opened = null;
        for (int i = 0; i < links.length; i++) {
            TestSupport.click(centre, links[i]);
            opened = shadowOf(centre).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        // Troubleshooting is the FAQ of kind "000021" (the seed holds three).
        final FqaActvitiy troubleshooting = TestSupport.launch(FqaActvitiy.class, opened);
        TestSupport.waitUntil("the troubleshooting list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The expected count is the three seeded troubleshooting items plus two, because
                // ListView.getCount also counts the header and footer views that the list adds.
                return ((android.widget.ListView) troubleshooting.findViewById(R.id.listview_fqa_list)).getCount() == 3 + 2;
            }
        });
    }

    @Test
    public void logOutDenyingOtherPhonesLocksTheAccountAndReturnsToLogin() {
        PersonalCenterActivity centre = TestSupport.launch(PersonalCenterActivity.class);
        TestSupport.click(centre, R.id.tv_log_off);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出后是否允许其他手机登录", Account.alertMessage());
        // The neutral button is the choice that refuses other phones. It logs out and records this
        // device as the lock on the backend.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // An emptied saved password marks the end of the logout.
        TestSupport.waitUntil("the logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new AccountPrefs("UserAccount").getStringValue("password").isEmpty();
            }
        });
        // The logout also drops the token, stores this phone's device id as the lock, and opens
        // Login.
        assertNull(ControlParams.token);
        assertEquals(DeviceInfo.getDeviceId(AppContext.context), Backend.state().user(TestSupport.USER).lockDevice);
        assertEquals(Login.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredLoginThatCannotBeRenewedBringsLoginWithItsNotice() {
        // A car is registered with the current token so the main screen has data to load.
        TestSupport.newCar(ControlParams.token, TestSupport.PLATE, TestSupport.IMEI);
        final MainActivity main = TestSupport.launch(MainActivity.class);
        // Expiring the tokens and changing the password together make the token invalid and make a
        // renewal with the saved password fail.
        Backend.state().expireTokens();
        Backend.state().user(TestSupport.USER).password = "changed1";
        // An authenticated request now meets the expired token. The upload-token request starts
        // that path, and its own callbacks are left empty.
        new UploadRequest().getUploadToken("7317771", new NetworkCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        // A one-element array lets the anonymous poll store the intent it finds.
        final Intent[] login = new Intent[1];
        TestSupport.waitUntil("Login from the main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes each intent it returns, so the loop drains every
                // queued start and keeps a Login one. Intents without a component are skipped.
                for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null && Login.class.getName().equals(next.getComponent().getClassName())) {
                        login[0] = next;
                    }
                }
                return login[0] != null;
            }
        });
        // The failed renewal has cleared the saved password.
        assertEquals("", new AccountPrefs("UserAccount").getStringValue("password"));
        TestSupport.launch(Login.class, login[0]);
        // Login launched with that intent shows the expiry notice, and afterwards the
        // isAuthenticationFailure flag reads false.
        assertEquals("登录信息已过期,请重新登录", Account.alertMessage());
        assertEquals(false, PrefsUtil.get(AppContext.context, "isAuthenticationFailure", true));
    }
}

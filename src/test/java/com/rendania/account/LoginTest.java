/*
 * Exercises the login form, the version check it runs on launch, and the FAQ screens reachable
 * before login, against a backend whose seed data the tests edit before launching. Each test
 * starts from TestSupport.setUp. Results are read from toasts, from the dialogs and intents the
 * shadows record, and from backend and preference state after the call. Asynchronous outcomes are
 * polled with TestSupport.waitUntil, while checks the form makes before sending any request are
 * asserted at once. The two helpers unwrap the XListView's HeaderViewListAdapter, so counts and
 * row views refer to data rows only.
 */
package com.rendania.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mh.library.util.PrefsUtil;
import com.rendania.TestSupport;
import com.rendania.api.AccountPrefs;
import com.rendania.app.AppContext;
import com.rendania.ui.Login;
import com.rendania.ui.LoginFAQDetailActivity;
import com.rendania.ui.LoginFqaActvitiy;
import com.rendania.ui.MainActivity;
import com.rendania.ui.R;
import com.rendania.view.UpdateDialog;
import com.rendania.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login form, the update check it runs, and the FAQ it opens before login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void logInRefusesEmptyAndWrongThenSavesTheAccountAndOpensMain() {
        TestSupport.newUser();
        final Login login = TestSupport.launch(Login.class);
        TestSupport.type(login, R.id.UserName, TestSupport.USER);
        // Only the user name is typed, so the empty-field check refuses the login locally and the
        // toast is already there without waiting.
        TestSupport.click(login, R.id.btnLogin);
        assertEquals("亲！帐号或密码不能为空哦", TestSupport.toast());

        TestSupport.type(login, R.id.textPasswd, "wrong1");
        TestSupport.click(login, R.id.btnLogin);
        // A wrong password needs the server's answer, so the toast is polled rather than read
        // once.
        TestSupport.waitUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "用户名或密码错误".equals(TestSupport.toast());
            }
        });
        // A refused login starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        TestSupport.type(login, R.id.textPasswd, TestSupport.PASSWORD);
        TestSupport.click(login, R.id.btnLogin);
        assertEquals(MainActivity.class.getName(), TestSupport.waitForStart(login).getComponent().getClassName());
        // A successful login saves the password in the "UserAccount" prefs and the user name under
        // "username", and fills the mobile number from the backend user.
        assertEquals(TestSupport.PASSWORD, new AccountPrefs("UserAccount").getStringValue("password"));
        assertEquals(TestSupport.USER, PrefsUtil.get(AppContext.context, "username", ""));
        assertEquals(TestSupport.PHONE, AppContext.userMessage.getMobile());
        // The server's version is this app's: the update check said nothing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof UpdateDialog);
        }

        // A second Login launch shows the saved user name already in its field.
        assertEquals(TestSupport.USER, TestSupport.text(TestSupport.launch(Login.class).getWindow().getDecorView(), R.id.UserName));
    }

    @Test
    public void aNewerVersionOffersItsDownload() {
        // Raising the seeded server version above the app's own makes the check on launch offer an
        // update.
        Backend.state().seed.getAsJsonObject("appVersion").addProperty("appVersion", "2.0");
        Login login = TestSupport.launch(Login.class);
        TestSupport.waitUntil("the update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
            }
        });
        UpdateDialog offer = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("有更新版本，请更新", offer.titleView.getText().toString());
        // Confirming the offer starts the download from the login screen itself.
        offer.confirmView.performClick();
        Intent download = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link is the API base with its "api/" segment removed plus the apk path,
        // opened by an ACTION_VIEW intent for another app to handle.
        assertEquals(Backend.apiUrl().replace("api/", "") + "download/app.apk", download.getDataString());
    }

    @Test
    public void faqBeforeLoginPagesSearchesAndOpensAnAnswer() {
        JsonArray faq = Backend.state().seedList("faq");
        // Ten extra questions with empty answers are appended to the seeded FAQ. Together with the
        // seed's own entries, the test expects 10 rows on the first page and 13 rows after one
        // load-more.
        for (int i = 0; i < 10; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("docType", "000001");
            item.addProperty("problem", "问题" + i);
            item.addProperty("briefing", "简介" + i);
            item.addProperty("answer", "");
            faq.add(item);
        }
        Login login = TestSupport.launch(Login.class);
        // The FAQ link works before login and opens the FAQ list screen.
        TestSupport.click(login, R.id.tv_login_faq);
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginFqaActvitiy.class.getName(), open.getComponent().getClassName());

        // The list screen is launched with the captured intent, so it receives the same extras the
        // login screen sent.
        LoginFqaActvitiy list = TestSupport.launch(LoginFqaActvitiy.class, open);
        final XListView listView = (XListView) list.findViewById(R.id.listview_fqa_list);
        waitForRows(listView, 10);
        // A load-more that fails offline leaves its page to the next one.
        TestSupport.online(false);
        TestSupport.click(list, R.id.lib_xlistview_footer_content);
        final View loading = list.findViewById(R.id.lib_xlistview_footer_progress);
        TestSupport.waitUntil("the failed load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });
        TestSupport.online(true);
        // Back online, the same click must load the page that failed, taking the rows from 10 to
        // 13; a skipped page would give a different count.
        TestSupport.click(list, R.id.lib_xlistview_footer_content);
        waitForRows(listView, 13);
        // Positions given to performItemClick include the list's header, so position 13 is the
        // thirteenth data row. The answer check below uses position 1 for row 0 in the same way.
        listView.performItemClick(null, 13, 0);
        assertNull("a question without an answer opens nothing", shadowOf(list).getNextStartedActivity());

        // The first click on the search icon only reveals the search field; the second click, with
        // text typed, runs the search.
        TestSupport.click(list, R.id.faq_serch_iv);
        assertEquals(View.VISIBLE, list.findViewById(R.id.fqa_serch_edit_text).getVisibility());
        TestSupport.type(list, R.id.fqa_serch_edit_text, "注册");
        TestSupport.click(list, R.id.faq_serch_iv);
        // Searching for the typed word is expected to leave one seeded row, the registration
        // question.
        waitForRows(listView, 1);
        View row = rows(listView).getView(0, null, listView);
        assertEquals("如何注册账号？", TestSupport.text(row, R.id.tv_faq_issue));

        listView.performItemClick(null, 1, 0);
        Intent answer = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginFAQDetailActivity.class.getName(), answer.getComponent().getClassName());
        LoginFAQDetailActivity detail = TestSupport.launch(LoginFAQDetailActivity.class, answer);
        // The answer screen loads HTML into its WebView with a base URL. The shadow keeps the last
        // such load, so its text can be checked.
        String html = shadowOf((WebView) detail.findViewById(R.id.web_faq_answer)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("输入手机号并获取验证码"));
    }

    /**
     * XListView wraps its adapter to add header and footer views; the wrapped adapter holds only
     * the data rows.
     */
    private static ListAdapter rows(XListView listView) {
        return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
    }

    /**
     * Polls until exactly count data rows are present. A larger count fails the match too, so each
     * call pins the size the list has reached.
     */
    private static void waitForRows(final XListView listView, final int count) {
        TestSupport.waitUntil(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(listView).getCount() == count;
            }
        });
    }
}

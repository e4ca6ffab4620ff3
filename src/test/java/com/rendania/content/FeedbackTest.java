/*
 * Drives three screens with Robolectric against Backend: the rating screen, the about screen's
 * version check and links, and the feedback form. setUp runs TestSupport.setUp and stores a fresh
 * user's token in the static ControlParams.token before any screen is launched. Each test acts on
 * views through TestSupport's click and type helpers, polls with waitUntil until the asynchronous
 * answer arrives, and then checks the toast and what Backend.state() recorded.
 */
package com.rendania.content;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mh.library.network.ControlParams;
import com.rendania.TestSupport;
import com.rendania.ui.CustomerFeedbackActivity;
import com.rendania.ui.FeedBackActivity;
import com.rendania.ui.GradeActivity;
import com.rendania.ui.R;
import com.rendania.view.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Backend;

import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.launch;
import static com.rendania.TestSupport.toast;
import static com.rendania.TestSupport.waitForStart;
import static com.rendania.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rating, the about/feedback hub with its update check, and the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
        ControlParams.token = TestSupport.newUser();
    }

    @Test
    public void ratingSendsBothScores() {
        GradeActivity grade = launch(GradeActivity.class);
        ((RatingBar) grade.findViewById(R.id.quality)).setRating(4);
        ((RatingBar) grade.findViewById(R.id.quality_two)).setRating(2);
        click(grade, R.id.grade_btn);
        // The rating screen finishing marks the score as accepted, so the toast is only read once
        // that has happened.
        waitUntil("the rating sent", grade::isFinishing);
        assertEquals("评分成功", toast());
        // get(0) takes the first stored score and relies on this rating being the only one stored
        // during the test.
        JsonObject score = Backend.state().list("scores").get(0).getAsJsonObject();
        // Gson returns the RatingBar values as doubles, and a delta of 0 requires exactly the 4
        // and 2 set above.
        assertEquals(4.0, score.get("qualityScore").getAsDouble(), 0);
        assertEquals(2.0, score.get("qualityTwoScore").getAsDouble(), 0);
    }

    @Test
    public void updateCheckOffersTheDownloadAndLeadsToFeedbackAndRating() {
        CustomerFeedbackActivity about = launch(CustomerFeedbackActivity.class);
        final TextView version = (TextView) about.findViewById(R.id.ver_update_text);
        click(about, R.id.ver_update_text);
        // With the seeded server version equal to the app's 1.0, the first check only toasts and
        // leaves the label showing the current version.
        waitUntil("the check", () -> toast() != null);
        assertEquals("当前已是最新版本", toast());
        assertEquals("当前版本：1.0", version.getText().toString());

        // Raising the seeded appVersion to 1.1 makes the server newer than the app's 1.0, so the
        // second click takes the update path.
        Backend.state().seed.getAsJsonObject("appVersion").addProperty("appVersion", "1.1");
        click(about, R.id.ver_update_text);
        // This waits on the label rather than on toast(), which still returns the first check's
        // message and would pass at once.
        waitUntil("the offer", () -> version.getText().toString().equals("可更新，点击前往！"));
        UpdateDialog offer = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("有更新版本，请更新", offer.titleView.getText().toString());
        offer.confirmView.performClick();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Backend.apiUrl().replace("api/", "") + "download/app.apk", download.getDataString());

        click(about, R.id.feedback);
        // Each started intent is checked before the next click, so the feedback and rating intents
        // cannot be mixed up.
        assertEquals(FeedBackActivity.class.getName(), waitForStart(about).getComponent().getClassName());
        click(about, R.id.grade);
        assertEquals(GradeActivity.class.getName(), waitForStart(about).getComponent().getClassName());
    }

    @Test
    public void feedbackFormSendsTheTextAndRefusesAnEmptyOne() {
        FeedBackActivity form = launch(FeedBackActivity.class);
        click(form, R.id.lib_feedback_submit);
        assertEquals("请输入反馈内容", toast());
        // An empty submission is refused on the spot with a toast, and the form stays open.
        assertFalse(form.isFinishing());

        TestSupport.type(form, R.id.lib_feedback_content, "希望增加油量显示");
        click(form, R.id.lib_feedback_submit);
        waitUntil("the feedback sent", form::isFinishing);
        JsonArray advices = Backend.state().list("advices");
        // Exactly one advice is stored after the refused empty submission and the accepted one, so
        // the refusal never reached Backend.
        assertEquals(1, advices.size());
        assertEquals("希望增加油量显示", advices.get(0).getAsJsonObject().get("content").getAsString());
    }
}

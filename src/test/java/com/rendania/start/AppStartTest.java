/*
 * Checks the launcher's guide: the app runs under AppContext, tapping the fifth indicator dot
 * moves the pager to index 4 and disables that dot, and clicking the page that has a listener
 * starts Login and finishes the guide.
 */
package com.rendania.start;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.rendania.TestSupport;
import com.rendania.app.AppContext;
import com.rendania.ui.GuideActivity;
import com.rendania.ui.Login;
import com.rendania.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void launcherShowsTheGuideWhoseLastPageOpensLogin() {
        GuideActivity guide = TestSupport.launch(GuideActivity.class);
        assertTrue(guide.getApplication() instanceof AppContext);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.ll);
        // Dot 4 is the last page's dot; the dot of the current page is the disabled one.
        dots.getChildAt(4).performClick();
        TestSupport.idle();
        assertEquals(4, pages.getCurrentItem());
        assertFalse(dots.getChildAt(4).isEnabled());
        // The loop clicks whichever attached page has a click listener rather than assuming which
        // child index holds the last page.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).hasOnClickListeners()) {
                pages.getChildAt(i).performClick();
            }
        }
        Intent next = TestSupport.waitForStart(guide);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}

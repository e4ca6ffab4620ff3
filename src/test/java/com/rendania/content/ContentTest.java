/*
 * Opens the app's content screens against the backend data and checks what they list and open:
 * news and promotions, the FAQ with search and paging, the help pages, installation drawings by
 * brand, series and model, and the shop. The data arrives asynchronously, so every check first
 * polls with waitUntil. layout() measures the window for screens whose rows only appear on layout.
 * rows() and hasRows() skip headers and footers, so their counts match the data items.
 */
package com.rendania.content;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mh.library.network.ControlParams;
import com.rendania.TestSupport;
import com.rendania.ui.CarWashActivity;
import com.rendania.ui.FAQDetailActivity;
import com.rendania.ui.FqaActvitiy;
import com.rendania.ui.HelperPageActivity;
import com.rendania.ui.InstallationDrawingActivity;
import com.rendania.ui.NewsActivity;
import com.rendania.ui.NewsDetailActivity;
import com.rendania.ui.R;
import com.rendania.ui.ShopActivity;
import com.rendania.ui.ShopListActivity;
import com.rendania.view.XListView;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.Backend;

import static com.rendania.TestSupport.click;
import static com.rendania.TestSupport.launch;
import static com.rendania.TestSupport.online;
import static com.rendania.TestSupport.toast;
import static com.rendania.TestSupport.waitForStart;
import static com.rendania.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, FAQ, help pages, installation drawings and the shop, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /**
     * Only the token is set. The news failure test skips this call to get a 401.
     */
    private static void login() {
        ControlParams.token = TestSupport.newUser();
    }

    /** Measures and lays the screen out, as a frame would (pagers and grids make their rows then). */
    private static void layout(Activity activity) {
        // The size is fixed at 480 by 800 with EXACTLY specs, so the layout does not depend on the
        // test device's screen.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Depth-first walk that adds the view and each descendant that is an instance of type, in tree
     * order. The news test relies on that order to tell its two lists apart.
     */
    private static void find(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The texts of a list's data rows (header and footer left out). */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Adapter positions cover headers, then data, then footers. For example, one header, three
        // items and one footer give a count of 5, and the loop reads positions 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            texts.add(TestSupport.text(adapter.getView(i, null, list), textId));
        }
        return texts;
    }

    private static Callable<Boolean> hasRows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null adapter means the screen has not set up its list yet; otherwise the count
                // leaves out headers and footers, as rows() does.
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
            }
        };
    }

    @Test
    public void newsAndPromotionsListAndAnItemOpensItsPage() {
        login();
        NewsActivity news = launch(NewsActivity.class);
        layout(news);
        List<View> lists = new ArrayList<View>();
        find(news.getWindow().getDecorView(), XListView.class, lists);
        // The screen must hold exactly two XListViews, taken as news first and promotions second
        // in tree order.
        assertEquals(2, lists.size());
        final XListView newsList = (XListView) lists.get(0);
        XListView promoList = (XListView) lists.get(1);
        waitUntil("news rows", hasRows(newsList, 3));
        waitUntil("promotion rows", hasRows(promoList, 2));
        assertEquals("冬季用车小贴士", rows(newsList, R.id.textview_home_listview_title).get(0));
        assertEquals("续费八折优惠", rows(promoList, R.id.textview_home_listview_title).get(0));
        // The latest dialog must be closed once both lists have loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clicks adapter position 2 with a null view, then waits for the detail screen to be
        // started.
        newsList.performItemClick(null, 2, 0);
        Intent open = waitForStart(news);
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        final NewsDetailActivity detail = launch(NewsDetailActivity.class, open);
        final WebView page = (WebView) detail.findViewById(R.id.web_news_detail_content_show);
        waitUntil("the article", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The article is handed to the WebView as data with a base URL, so the test polls
                // for that call and then checks its text.
                return shadowOf(page).getLastLoadDataWithBaseURL() != null;
            }
        });
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("定时启动支持按周重复"));
    }

    @Test
    public void aFailedFirstNewsRequestClosesTheLoadingDialog() {
        launch(NewsActivity.class); // not logged in: the server answers 401
        // toast() stays null until the error reaches the screen.
        waitUntil("the error shown", () -> toast() != null);
        assertEquals("登录信息已过期,请重新登录", toast());
        // The dialog must be closed even though the first request failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void faqListSearchAndAnswer() {
        FqaActvitiy faq = launch(FqaActvitiy.class);
        XListView list = (XListView) faq.findViewById(R.id.listview_fqa_list);
        waitUntil("questions", hasRows(list, 3));
        assertEquals("远程启动失败？", rows(list, R.id.tv_faq_issue).get(0));

        // The first tap on the search icon shows the search field; the second tap, after typing,
        // runs the search.
        click(faq, R.id.faq_serch_iv);
        assertEquals(View.VISIBLE, faq.findViewById(R.id.fqa_serch_edit_text).getVisibility());
        TestSupport.type(faq, R.id.fqa_serch_edit_text, "离线");
        click(faq, R.id.faq_serch_iv);
        waitUntil("the search result", hasRows(list, 1));
        assertEquals("车辆显示离线？", rows(list, R.id.tv_faq_issue).get(0));

        // With the one search result shown, position 1 opens that question's answer screen.
        list.performItemClick(null, 1, 0);
        FAQDetailActivity answer = launch(FAQDetailActivity.class, waitForStart(faq));
        assertEquals("地下车库等信号弱的地方设备可能离线。",
                shadowOf((WebView) answer.findViewById(R.id.web_faq_answer)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aFailedFaqPageIsLoadedByTheNextLoadMore() {
        // Adds 12 questions to the FAQ data. With the 3 that faqListSearchAndAnswer sees, that
        // makes 15, loaded as a first page of 10 and a second of 5.
        for (int i = 0; i < 12; i++) {
            JsonObject question = new JsonObject();
            question.addProperty("docType", "000021");
            question.addProperty("problem", "问题" + i);
            question.addProperty("briefing", "");
            question.addProperty("answer", "");
            Backend.state().seedList("faq").add(question);
        }
        FqaActvitiy faq = launch(FqaActvitiy.class);
        XListView list = (XListView) faq.findViewById(R.id.listview_fqa_list);
        waitUntil("the first page", hasRows(list, 10));
        // Taking the network down makes the load-more tap fail with a toast. After going back
        // online, the next tap must still load the missing page, bringing the list to all 15 rows.
        online(false);
        faq.findViewById(R.id.lib_xlistview_footer_content).performClick();
        waitUntil("the error shown", () -> toast() != null);
        online(true);
        faq.findViewById(R.id.lib_xlistview_footer_content).performClick();
        waitUntil("the second page", hasRows(list, 15));
    }

    @Test
    public void helpPagesLoadTheConfigurationAndTheirPictures() {
        login();
        HelperPageActivity help = launch(HelperPageActivity.class);
        final ViewPager pager = (ViewPager) help.findViewById(R.id.view_pager);
        // The pager's adapter is set only once the help configuration has loaded, and then there
        // are three pages.
        waitUntil("help pages", () -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // Lays out before and after moving to page 2, the last one, so the pager creates the page
        // views searched below.
        layout(help);
        pager.setCurrentItem(2);
        layout(help);
        assertEquals(2, pager.getCurrentItem());
        final List<View> pictures = new ArrayList<View>();
        find(pager, ImageView.class, pictures);
        // Waits until every picture view found has a drawable. An empty list counts as not ready,
        // so the wait cannot pass before any page exists.
        waitUntil("the pictures", () -> {
            for (View picture : pictures) {
                if (((ImageView) picture).getDrawable() == null) {
                    return false;
                }
            }
            return !pictures.isEmpty();
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawingsByBrandSeriesAndModel() {
        login();
        InstallationDrawingActivity drawings = launch(InstallationDrawingActivity.class);
        ListView brands = (ListView) drawings.findViewById(R.id.lv_install_brand);
        ListView series = (ListView) drawings.findViewById(R.id.lv_install_style);
        ListView models = (ListView) drawings.findViewById(R.id.lv_install_model);
        // Two brands are listed. Tapping brand 0 shows its series, series 1 shows its single
        // model, and model 0 shows the drawing.
        waitUntil("brands", hasRows(brands, 2));
        assertEquals("丰田品牌", rows(brands, R.id.tv_placeholder).get(1));
        brands.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, series.getVisibility());
        assertEquals("[朗逸系列, 帕萨特系列]", rows(series, R.id.tv_placeholder).toString());
        series.performItemClick(null, 1, 0);
        assertEquals("[2019款 330TSI]", rows(models, R.id.tv_placeholder).toString());
        models.performItemClick(null, 0, 0);
        final ImageView drawing = (ImageView) drawings.findViewById(R.id.networkDemo_photoView);
        waitUntil("the drawing", () -> drawing.getVisibility() == View.VISIBLE && drawing.getDrawable() != null);

        // Each back tap goes up one level: from the drawing to models, from models to series and
        // then to brands, and the last tap finishes the screen.
        click(drawings, R.id.tv_title_back);
        assertEquals(View.VISIBLE, models.getVisibility());
        click(drawings, R.id.tv_title_back);
        click(drawings, R.id.tv_title_back);
        assertEquals(View.VISIBLE, brands.getVisibility());
        click(drawings, R.id.tv_title_back);
        assertTrue(drawings.isFinishing());
    }

    @Test
    public void shopBannerAndGoodsOpenTheirPagesInTheApp() {
        login();
        ShopListActivity shop = launch(ShopListActivity.class);
        final RecyclerView goods = (RecyclerView) shop.findViewById(R.id.shop_recycler);
        // The RecyclerView only gets child rows after layout, so the layout comes after waiting
        // for the adapter's count.
        waitUntil("goods", () -> goods.getAdapter().getItemCount() == 2);
        layout(shop);
        assertEquals("胎压监测", TestSupport.text(goods.getChildAt(1), R.id.tv_item_advertisement));
        goods.getChildAt(1).performClick();
        Intent product = waitForStart(shop);
        assertEquals(ShopActivity.class.getName(), product.getComponent().getClassName());
        // Goods links are the API base URL with its "api/" part removed, followed by the page
        // path.
        assertEquals(Backend.apiUrl().replace("api/", "") + "shop/tyre.html", product.getStringExtra("shop_url"));

        ((Banner) shop.findViewById(R.id.banner)).getChildAt(0).performClick();
        // The banner's first child opens its page in the in-app shop screen, which must load
        // exactly the URL it was given.
        Intent banner = waitForStart(shop);
        assertTrue(banner.getStringExtra("shop_url").endsWith("/web/shop/banner.html"));
        ShopActivity page = launch(ShopActivity.class, banner);
        assertEquals(banner.getStringExtra("shop_url"),
                shadowOf((WebView) page.findViewById(R.id.web_car_shop)).getLastLoadedUrl());

        // the car-wash page is the partner's own page (a WebView here loads nothing)
        CarWashActivity wash = launch(CarWashActivity.class);
        // Only the car-wash URL's path and scheme are checked.
        assertTrue(shadowOf((WebView) wash.findViewById(R.id.web_car_wash)).getLastLoadedUrl().contains("store/third"));
        assertTrue(shadowOf((WebView) wash.findViewById(R.id.web_car_wash)).getLastLoadedUrl().startsWith("https://"));
    }
}

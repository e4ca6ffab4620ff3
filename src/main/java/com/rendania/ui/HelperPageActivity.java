/*
 * Shows the help manual as a series of swipeable images. On creation it checks how many help pages
 * the shared app configuration lists. When that count is zero it first fetches the configuration,
 * stores it in AppContext and then builds the pager; otherwise it builds the pager right away.
 * Each page is an inflated layout whose image is loaded from the configured help base address.
 */
package com.rendania.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.AppConfigureBean;
import com.mh.library.network.JsonParser;
import com.mh.library.network.NetworkUtil;
import com.mh.library.network.api.AppConfigureLoader;
import com.mh.library.util.LogUtils;
import com.mh.library.util.ToastUtil;
import com.mh.library.util.image.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HelperPageActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView backButton, titleView;

    /**
     * One inflated page per help image, built once in initViewPager; the adapter reads this list,
     * so it must be filled before setAdapter is called.
     */
    private List<View> pageViews;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.helper_page_activity);
        initTitleBar();
        // A count of zero is treated as the configuration not being loaded yet.
        if (AppContext.appConfigure.getHelpWebCount() == 0) {
            loadHelpConfig();
        } else {
            initViewPager();
        }
    }

    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText("");
        titleView.setVisibility(View.VISIBLE);
        backButton = (TextView) findViewById(R.id.tv_title_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageViews = new ArrayList<View>();

        //初始化图片资源
        LogUtils.debug("initViewPager", AppContext.appConfigure.getHelp());
        // The warning does not stop anything: the pages are still built and their images still
        // requested.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, "当前无网络连接，无法获取最新的帮助手册");
        }
        // Pages are numbered from 1 to the count inclusive, so a count of 3 requests <help>/1.png,
        // <help>/2.png and <help>/3.png.
        for (int i = 1; i < AppContext.appConfigure.getHelpWebCount() + 1; i++) {
            View page = LayoutInflater.from(this).inflate(R.layout.helper_viewpager, null);
            ImageView image = (ImageView) page.findViewById(R.id.head_ad);
            ImageLoader.load(HelperPageActivity.this, AppContext.appConfigure.getHelp() + "/" + i + ".png", image);
            pageViews.add(page);
        }

        //绑定数据源与界面
        viewPager.setAdapter(pagerAdapter);

    }


    /**
     * Serves the prebuilt views directly. Each view is its own key, so isViewFromObject is an
     * identity check and instantiateItem returns the same view it added to the container.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pageViews and is added again when the pager
            // comes back to that position.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HelperPageActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HelperPageActivity");
        MobclickAgent.onPause(this);
    }

    private void loadHelpConfig() {
        AppConfigureLoader appConfigureLoader = new AppConfigureLoader();
        appConfigureLoader.getAppConfigure("", new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                // Replaces the shared configuration for the whole app, not just this screen,
                // before initViewPager reads the new page count.
                AppContext.appConfigure = JsonParser.parse(result, AppConfigureBean.class);
                initViewPager();
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure no pager is built, so the screen shows only the title bar.
                ErrorHandler.handle(33, HelperPageActivity.this, errorCode, message);
            }
        });
    }
}

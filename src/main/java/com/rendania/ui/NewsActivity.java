/*
 * Shows two swipeable, pull-to-refresh lists of news items, one for general news (type "0") and
 * one for promotions (type "1"), and opens a detail screen when a row is tapped. initViews builds
 * each tab over its own backing list, shows a loading dialog and requests the first news page. The
 * first successful news response then starts the first promotions request, so the two initial
 * loads run one after the other. Each tab keeps its own page counter: refresh sets it to 0,
 * load-more raises it by one, and a failed later page lowers it again. A response clears the tab's
 * list when its counter reads 0, and otherwise appends to it.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.BaseListAdapter;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.BaseActivity;
import com.rendania.entitys.SYBViewPagerCotroller;
import com.rendania.view.SYBViewPager;
import com.rendania.view.XListView;
import com.rendania.view.NewsPageView;
import com.mh.library.bean.News;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.image.ImageLoader;
import com.mh.library.network.JsonParser;
import com.mh.library.network.request.NewsRequest;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新咨询
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener {


    private TextView backButton;
    private TextView titleView;

    private NewsPageView newsTab;
    private NewsPageView promoTab;

    /**
     * Backing lists for the two tabs; the load callbacks clear and fill these same objects before
     * calling notifyDataSetChanged, and row taps index into them.
     */
    private List<News> newsList;
    private List<News> promoList;
    private Dialog loadingDialog;
    /**
     * Zero-based page counters, sent to the server as strings.
     */
    private int newsPage = 0;
    private int promoPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_news);
        initViews();
    }


    private void initViews() {
        // The dialog is shown only for the first load and is dismissed by whichever load callback
        // reaches it first.
        loadingDialog = LoadingDialog.create(this, "请稍等。。。");

        newsList = new ArrayList<>();
        promoList = new ArrayList<>();
        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText(R.string.news);
        titleView.setVisibility(View.VISIBLE);
        backButton = (TextView) findViewById(R.id.tv_title_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        SYBViewPager newsViewPage = (SYBViewPager) findViewById(R.id.myiewpager);
        // Each tab gets its own adapter over its own list, so refreshing one tab never touches the
        // other's rows.
        newsTab = new NewsPageView(this, "资讯列表", createNewsAdapter(newsList));
        newsTab.init();
        promoTab = new NewsPageView(this, "最新优惠", createNewsAdapter(promoList));
        promoTab.init();

        // Must run after both tabs are constructed, because it reads their list views.
        initListeners();

        ArrayList<SYBViewPagerCotroller> pagerCotrollerList = new ArrayList<>();

        pagerCotrollerList.add(newsTab);
        pagerCotrollerList.add(promoTab);
        // Controllers are added in order, so news comes first and promotions second.
        newsViewPage.setControllers(pagerCotrollerList, 0);
        loadingDialog.show();
        // Only news is requested here; promotions follow from the first news response.
        loadNews(newsTab.getAdapter(), newsList, newsPage + "", "0");

    }

    private void initListeners() {
        newsTab.getListView().setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the response replace the list instead of appending.
                newsPage = 0;
                loadNews(newsTab.getAdapter(), newsList, newsPage + "", "0");
            }

            @Override
            public void onLoadMore() {
                // The counter moves before the request, so two load-mores from a fresh list ask
                // for page "2".
                newsPage++;
                loadNews(newsTab.getAdapter(), newsList, newsPage + "", "0");
            }
        });

        newsTab.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position 0 is the list header
                if (position == 0) {
                    return;
                }
                // The header takes position 0, so the first item row has position 1 and maps to
                // newsList.get(0).
                News news = newsList.get(position - 1);
                Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
                // NewsDetailActivity reads the item back under the same "News" key.
                intent.putExtra("News", news);
                startActivity(intent);
            }
        });

        promoTab.getListView().setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                promoPage = 0;
                loadPromos(promoTab.getAdapter(), promoList, promoPage + "", "1");
            }

            @Override
            public void onLoadMore() {
                promoPage++;
                loadPromos(promoTab.getAdapter(), promoList, promoPage + "", "1");
            }
        });

        promoTab.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position == 0) {
                    return;
                }
                News news = promoList.get(position - 1);
                Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
                intent.putExtra("News", news);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onDestroy() {
        promoTab.destroy();
        super.onDestroy();
    }


    /**
     * Builds an adapter whose rows show a title, creation time and icon, reusing row views through
     * a holder.
     */
    private BaseListAdapter createNewsAdapter(List<News> pageData) {
        return new BaseListAdapter(this, pageData) {
            @Override
            public View getItemView(int position, View convertView, ViewGroup parent) {
                News news = (News) list.get(position);
                NewsItemHolder holder;
                // A new row view is inflated and its subviews looked up once; recycled views carry
                // their holder in the tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(NewsActivity.this).inflate(R.layout.news1_lv_item, null);
                    holder = new NewsItemHolder();
                    holder.bindViews(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (NewsItemHolder) convertView.getTag();
                }
                holder.titleView.setText(news.getMainTitle());
                holder.timeView.setText(news.getCreateTime());
                String iconUrl = news.getNewsIcon();
                // Runs on every bind, since a recycled row may still show the icon of an earlier
                // item.
                ImageLoader.load(NewsActivity.this, iconUrl, holder.iconView);
                return convertView;
            }
        };
    }

    // the promotions are loaded once after the first news response
    boolean firstLoad = true;


    /**
     * 查询新闻公告
     */
    private void loadNews(BaseListAdapter adapter, List<News> adapterData, String newsPage, String type) {
        // Requests 20 items per page for the given page and type.
        new NewsRequest()
                .getNewsList(newsPage, "20", type, "7317771", new NetworkCallback() {

                    private void handleResponse(String response) {
                        LogUtils.debug("最新咨询", "服务器返回内容：" + response);
                        // Reads the activity's current counter, not the page this request was made
                        // for, to choose between replacing and appending.
                        if (NewsActivity.this.newsPage == 0) {
                            adapterData.clear();
                        }
                        // The anonymous TypeToken subclass keeps the List<News> element type for
                        // parsing.
                        adapterData.addAll(JsonParser.parse(response, new TypeToken<List<News>>() {
                        }));
                        adapter.notifyDataSetChanged();
                        // If the first news request fails, promotions are not requested until a
                        // later news request succeeds.
                        if (firstLoad) {
                            loadPromos(promoTab.getAdapter(), promoList, promoPage + "", "1");
                            firstLoad = !firstLoad;
                        }
                    }

                    @Override
                    public void onSuccess(String content) {
                        // Both indicators are stopped because the callback does not know whether a
                        // refresh or a load-more started it.
                        newsTab.getListView().stopRefresh();
                        newsTab.getListView().stopLoadMore();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        handleResponse(content);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // A failed next page is asked for again on the next load-more.
                        if (Integer.valueOf(newsPage) > 0 && Integer.valueOf(newsPage) == NewsActivity.this.newsPage) {
                            // Example: load-more raises the counter to 3 and page "3" fails, so
                            // the counter drops back to 2. If a refresh has meanwhile set it to 0,
                            // the pages no longer match and it stays 0.
                            NewsActivity.this.newsPage--;
                        }
                        // The error is shown to the user; the list keeps the rows it already had.
                        ErrorHandler.handle(37, NewsActivity.this, errorCode, message);
                        newsTab.getListView().stopRefresh();
                        newsTab.getListView().stopLoadMore();
                    }
                });


    }


    /**
     * 加载优惠消息
     */
    private void loadPromos(BaseListAdapter adapter, List<News> adapterData, String newsPage, String type) {
        new NewsRequest()
                .getNewsList(newsPage, "20", type, "7317771", new NetworkCallback() {

                    private void handleResponse(String response) {
                        // Like loadNews, this decides between replacing and appending from the
                        // current promotions counter.
                        if (promoPage == 0) {
                            adapterData.clear();
                        }
                        adapterData.addAll(JsonParser.parse(response, new TypeToken<List<News>>() {
                        }));
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(String content) {
                        promoTab.getListView().stopRefresh();
                        promoTab.getListView().stopLoadMore();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // An empty body leaves the current promotions list unchanged.
                        if (!StringUtil.isEmpty(content)) {
                            handleResponse(content);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Same rollback as for news: the counter is lowered only when it still
                        // equals the failed page and that page is above 0.
                        if (Integer.valueOf(newsPage) > 0 && Integer.valueOf(newsPage) == promoPage) {
                            promoPage--;
                        }
                        ErrorHandler.handle(38, NewsActivity.this, errorCode, message);
                        promoTab.getListView().stopRefresh();
                        promoTab.getListView().stopLoadMore();
                    }
                });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause so analytics measures the time
        // this screen is visible.
        MobclickAgent.onPageStart("NewsActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsActivity");
        MobclickAgent.onPause(this);
    }


    /**
     * Caches the three subviews of one row so each row view is looked up only once.
     */
    private class NewsItemHolder {
        TextView titleView;
        TextView timeView;

        ImageView iconView;

        public void bindViews(View view) {
            titleView = (TextView) view.findViewById(R.id.textview_home_listview_title);//标题
            timeView = (TextView) view.findViewById(R.id.textview_home_listview_time);//时间
            iconView = (ImageView) view.findViewById(R.id.imageview_home_listview_thumb);
        }
    }

    @Override
    public void onClick(View v) {
    }
}

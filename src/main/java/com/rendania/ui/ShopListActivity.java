/*
 * Loads shop entries for the organisation code from OrgCodeHelper. Untitled entries become a
 * banner that changes every few seconds, and titled ones fill a two-column grid. A tap on either
 * opens that entry's shop_url in ShopActivity. initViews builds the adapter over shopList and the
 * banner listener over bannerList, and the load callback fills those same lists before refreshing.
 * A loading dialog covers the request and closes on success and on error.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.ShopItemAdapter;
import com.rendania.api.BannerImageLoader;
import com.rendania.api.NetworkCallback;
import com.rendania.api.OrgCodeHelper;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.ShopListBean;
import com.mh.library.decoration.SpaceItemDecoration;
import com.mh.library.network.JsonParser;
import com.mh.library.network.api.ShopApi;
import com.mh.library.util.ListUtil;
import com.mh.library.util.StringUtil;
import com.mh.library.view.dialog.LoadingDialog;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends BaseActivity {
    private TextView titleBackView;
    private TextView titleCenterView;
    private Banner banner;
    private RecyclerView shopRecycler;
    private ShopItemAdapter shopAdapter;
    /**
     * Given to the adapter at construction and filled in place by the load callback, followed by
     * notifyDataSetChanged; grid click positions index into it.
     */
    private ArrayList<ShopListBean> shopList = new ArrayList<>();
    /**
     * Untitled entries in reply order; banner click positions index into this list.
     */
    private ArrayList<ShopListBean> bannerList = new ArrayList<>();

    private Dialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        initViews();
        loadShopList();
    }

    private void initViews() {
        // Created before loadShopList shows it; onCreate runs initViews first and then the load.
        loadingDialog = LoadingDialog.create(this, "");
        titleCenterView = (TextView) findViewById(R.id.tv_title_center);
        titleCenterView.setText("汽车用品");
        titleCenterView.setVisibility(View.VISIBLE);
        titleBackView = (TextView) findViewById(R.id.tv_title_back);
        titleBackView.setVisibility(View.VISIBLE);
        titleBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        banner = (Banner) findViewById(R.id.banner);
        // Delay between banner slides, in milliseconds.
        banner.setDelayTime(3000);
        banner.setImageLoader(new BannerImageLoader());
        shopRecycler = (RecyclerView) findViewById(R.id.shop_recycler);
        shopRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        shopRecycler.addItemDecoration(new SpaceItemDecoration(this, 10));
        shopAdapter = new ShopItemAdapter(R.layout.item_equipment_advertisement, shopList);
        shopRecycler.setAdapter(shopAdapter);
        shopAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openShop(shopList.get(position).getShop_url());
            }
        });
        banner.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                openShop(bannerList.get(position).getShop_url());
            }
        });
    }

    /** Opens the product page in the app. */
    private void openShop(String url) {
        startActivity(new Intent(this, ShopActivity.class).putExtra("shop_url", url));
    }

    /**
     * Called only from onCreate, so both lists are filled once per activity instance.
     */
    private void loadShopList() {
        loadingDialog.show();
        new ShopApi().getShopList(OrgCodeHelper.getOrgCode(), new NetworkCallback() {
            @Override
            public void onSuccess(String json) {
                Log.d("ShopListActivity", json);
                // The dialog closes before parsing, so it closes even when the reply yields no
                // entries.
                loadingDialog.dismiss();
                List<ShopListBean> list = JsonParser.parse(json, new TypeToken<List<ShopListBean>>() {
                });
                if (ListUtil.isNotEmpty(list)) {
                    // 无标题的条目作为轮播图，其余作为商品列表
                    for (ShopListBean bean : list) {
                        // For example, a reply with one untitled entry and two titled ones gives
                        // one banner image and two grid cells, each in reply order.
                        if (StringUtil.isEmpty(bean.getShop_title())) {
                            bannerList.add(bean);
                        } else {
                            shopList.add(bean);
                        }
                    }
                    // The banner starts only when it has at least one image; otherwise it is never
                    // started.
                    if (ListUtil.isNotEmpty(bannerList)) {
                        banner.setImages(bannerList);
                        banner.start();
                    }
                    // If every entry went to the banner, the grid refreshes with no items and no
                    // empty view is set.
                    shopAdapter.notifyDataSetChanged();
                } else {
                    // Inflated with no parent, so layout params are set by hand to make the empty
                    // view fill the list area.
                    View emptyView = getLayoutInflater().inflate(R.layout.recycler_empty_view, null);
                    emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    shopAdapter.setEmptyView(emptyView);
                }
            }

            @Override
            public void onError(int status, String message) {
                // On error the dialog closes, the lists stay empty and no empty view is shown.
                loadingDialog.dismiss();
            }
        });
    }
}

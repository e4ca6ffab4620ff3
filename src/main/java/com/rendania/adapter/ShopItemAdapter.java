/*
 * Shows goods in a BaseQuickAdapter list. convert casts each item to ShopListBean, and bindShop
 * sets the title and loads the item's image URL into the row image.
 */
package com.rendania.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rendania.ui.R;
import com.mh.library.bean.ShopListBean;
import com.mh.library.util.image.ImageLoader;

import java.util.List;

/**
 *goods 适配器
 */
public class ShopItemAdapter extends BaseQuickAdapter{

    public ShopItemAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    protected void bindShop(BaseViewHolder helper ,ShopListBean shopListBean ){
        //设置商品名
        helper.setText(R.id.tv_item_advertisement, shopListBean.getShop_title());
        // The placeholder drawable and a RoundedCorners transform go to ImageLoader together.
        // RoundedCorners is Glide's transform, here with a corner radius of 20 pixels.
        ImageLoader.load(mContext,shopListBean.getImg_url(), R.drawable.iv_placeholder_store_lrv
                ,(ImageView) helper.getView(R.id.iv_item_advertisement),new RoundedCorners(20));
    }
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        ShopListBean shopListBean= (ShopListBean)item;
        bindShop(helper,shopListBean);

    }
}

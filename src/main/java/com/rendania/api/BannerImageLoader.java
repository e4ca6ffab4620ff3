/*
 * Banner-widget adapter that casts each banner item to ShopListBean and loads its image URL into
 * the view, showing the store-banner placeholder meanwhile; any other item type throws
 * ClassCastException.
 */
package com.rendania.api;

import android.content.Context;
import android.widget.ImageView;

import com.rendania.ui.R;
import com.mh.library.bean.ShopListBean;
import com.mh.library.util.image.ImageLoader;

public class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        ImageLoader.load(context,((ShopListBean) path).getImg_url(),R.drawable.iv_placeholder_store_banner,imageView);

    }
}

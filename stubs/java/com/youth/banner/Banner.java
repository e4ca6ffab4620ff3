/* Stand-in for the youth banner library (not served here): shows one entry at a time and turns to
 * the next every delay ms while attached. setDelayTime sets the delay, setImageLoader the loader,
 * setOnBannerListener the click listener, setImages the entries, and start() starts showing them. */
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    /**
     * This stub shows entries in one ImageView, so they cannot be swiped and no indicator is
     * drawn. The library pages through its entries and, by default, shows indicator dots.
     */
    private final ImageView imageView;
    private final List<Object> images = new ArrayList<Object>();
    private int delay = 2000;
    private ImageLoader loader;
    private OnBannerListener listener;
    private int current;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % images.size());
            postDelayed(this, delay);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !images.isEmpty()) {
                    listener.OnBannerClick(current);
                }
            }
        });
    }

    public Banner setDelayTime(int delayTime) {
        delay = delayTime;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        loader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener bannerListener) {
        listener = bannerListener;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        images.addAll(imageUrls);
        return this;
    }

    public Banner start() {
        removeCallbacks(turn);
        if (!images.isEmpty()) {
            show(0);
            if (images.size() > 1) {
                postDelayed(turn, delay);
            }
        }
        return this;
    }

    private void show(int index) {
        current = index;
        loader.displayImage(getContext(), images.get(index), imageView);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}

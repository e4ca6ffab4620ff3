/* Stand-in for the LargeImageView library (not served here): shows the whole image of a
 * FileBitmapDecoderFactory fitted to the view, decoded to at most 2048 px a side. */
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

public class LargeImageView extends ImageView {
    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImage(FileBitmapDecoderFactory factory) {
        setImageBitmap(factory.decode(2048));
    }
}

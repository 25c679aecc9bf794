/*
 * Sizes an ImageView from a stored image size so its height keeps the image's aspect ratio at the
 * width the parent allows. Each size setter requests a new layout.
 */
package com.alnora.hnhs.multilist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that measures itself to the pixel size set on it (staggered grid tiles), scaled
 * down to the width it is given.
 */
public class ScaleImageView extends ImageView {

    private int imageWidth;
    private int imageHeight;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageWidth(int w) {
        imageWidth = w;
        requestLayout();
    }

    public void setImageHeight(int h) {
        imageHeight = h;
        requestLayout();
    }

    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until both sizes are positive, the normal ImageView measuring applies.
        if (imageWidth <= 0 || imageHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = imageWidth;
        // AT_MOST or EXACTLY uses the offered width; only an unconstrained parent gets the image's
        // own width.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // Height scales with width; e.g. a 400x300 image at width 200 gets 300*200/400 = 150. The
        // long product avoids int overflow.
        setMeasuredDimension(width, (int) ((long) imageHeight * width / imageWidth));
    }
}

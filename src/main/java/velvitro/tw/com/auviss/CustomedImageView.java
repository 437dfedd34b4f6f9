/*
 * ImageView whose synchronized onDraw skips drawing and logs when the canvas is null, and logs
 * instead of crashing when the default drawing throws.
 */
package velvitro.tw.com.auviss;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class CustomedImageView extends ImageView {

    public CustomedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        try {
            if (canvas != null)
                super.onDraw(canvas);
            else
                Log.e("asd", "canvas = null");
        } catch (Exception e) {
            // Any exception lands here, not just recycled-bitmap errors, and that frame stays
            // undrawn.
            Log.e("asd", "MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
        }
    }
}

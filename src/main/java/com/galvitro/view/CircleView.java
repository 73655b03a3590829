/*
 * Fills a white anti-aliased circle, 8 px smaller in radius than half the view's height, centered
 * at a point derived only from the height.
 */
package com.galvitro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 中央に白い円を描画するView
 */
public class CircleView extends View {

    private static final int DIFFERENCE_BETWEEN_THUMBNAIL = 8;
    private Paint paint = new Paint();

    public CircleView(Context context) {
        super(context);
        initialize();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Height is used for both the x and y center. Example: a height of 100 gives a center of
        // (50, 50) and a radius of 42. The circle is only centered horizontally when the view is
        // square.
        int halfWidth = getHeight() / 2;

        //サムネイルからの差分
        int difference = DIFFERENCE_BETWEEN_THUMBNAIL;

        canvas.drawCircle(halfWidth, halfWidth, halfWidth - difference, paint);
    }

}

/*
 * Draws a dark overlay across the whole view and cuts one shape out of it, either a circle or a
 * rounded row, so the area underneath shows through. setCenterPoint stores the shape's type,
 * center and radius, and every draw reads them.
 */
package com.galvitro.view.hint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.galvitro.R;

public class HintMaskView extends View {

    private Paint backgroundPaint = new Paint();
    private Paint paint = new Paint();
    private Point center = new Point(0, 0);
    /**
     * The circle's radius, or for FULLROW how far the cut reaches to the right of center.x.
     */
    private int radius = 250;

    public enum MaskViewType {
        CIRCLE,
        FULLROW,
    }
    private MaskViewType type = MaskViewType.CIRCLE;

    public HintMaskView(Context context) {
        super(context);
    }

    public HintMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.hint_background_dark));
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);

        // Cut the highlighted region out of the dark background
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR writes transparent pixels instead of painting a colour, and that is what opens the
        // hole in the overlay.
        switch (type) {
        case CIRCLE:
            canvas.drawCircle(center.x, center.y, radius, paint);
            break;
        case FULLROW:
            {
                // The row is as tall as the projection-height dimension, centered on center.y and
                // trimmed by 5dp at the bottom. It runs from the left edge to center.x + radius
                // minus 10dp. At density 2 the trims are 10 and 20 pixels, so center.x 280 with
                // radius 730 ends at x = 990.
                final float scale = getResources().getDisplayMetrics().density;
                int ySize = (int) getResources().getDimension(R.dimen.edit_menu_projection_height);
                float top = center.y - (float) ySize / 2;
                float bottom = center.y + (float) ySize / 2 - (int) (5 * scale + 0.5f);
                float left = 0;
                float right = center.x + radius - (int) (10 * scale + 0.5f);
                RectF rectF = new RectF(left, top, right, bottom);
                canvas.drawRoundRect(rectF, 30, 30, paint);
            }
            break;
        }
    }

    /**
     * Only stores the values; the shape changes on the next draw.
     */
    public void setCenterPoint(MaskViewType type, int x, int y, int radius) {
        this.type = type;
        center = new Point(x, y);
        this.radius = radius;
    }
}

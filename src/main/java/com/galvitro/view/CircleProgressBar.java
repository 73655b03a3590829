/*
 * Draws a ring progress indicator in a square view. It paints a full ring in the base color, then
 * the progress arc, which runs clockwise from the top and sweeps progress/max of 360 degrees. When
 * the processing flag is set, a white disk fills the ring and the part not yet done is drawn in
 * the download_ellipse_before color before the progress arc. The constructor applies defaults and
 * then overrides them with string values read by index from the CircleProgressBar styleable. The
 * setters clamp their inputs so that drawing never divides by zero or uses a stroke thinner than
 * 1.
 */
package com.galvitro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.galvitro.R;

public class CircleProgressBar extends View {
    //属性名
    private static final String STR_ATTR_WEIGHT = "weight";
    private static final String STR_ATTR_LINE_CAP = "line_cap";
    private static final String STR_ATTR_COLORS = "colors";
    private static final String STR_ATTR_BASE_COLOR = "base_color";

    private int progress;
    private int max;
    /**
     * When true, onDraw adds the white inner disk and the arc for the remaining progress.
     */
    private boolean prosessing = false;
    private int weight;
    private Paint.Cap lineCap;
    private int color;
    private int baseColor;

    private Paint paint = new Paint();
    private Paint innerCirclePaint = new Paint();
    private RectF rect = new RectF();

    // コンストラクタ
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        //デフォルト値を設定
        setProgress(0);
        setMax(100);
        setWeight(1);
        setLineCap(0);
        setColor(Color.WHITE);
        setBaseColor(Color.GRAY);

        // xmlファイルから各属性を取得
        TypedArray ta = context
                .obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        String stValue;

        // 各属性ごとに分岐
        stValue = ta.getString(3);
        // Index 3 is read as the line weight. The string goes through Integer.valueOf, so a
        // non-numeric value throws NumberFormatException.
        if (stValue != null) {
            setWeight(Integer.valueOf(stValue));
        }

        stValue = ta.getString(2);
        if (stValue != null) {
            // Index 2 is read as the line cap, using the same integer parsing as the weight.
            setLineCap(Integer.valueOf(stValue));
        }

        stValue = ta.getString(1);
        if (stValue != null) {
            // Index 1 is the progress color. Color.parseColor throws IllegalArgumentException on a
            // string it cannot parse.
            setColor(Color.parseColor(stValue));
        }

        stValue = ta.getString(0);
        if (stValue != null) {
            // Index 0 is the base color of the ring.
            setBaseColor(Color.parseColor(stValue));
        }
    }

    /**
     * 経過値設定
     *
     * @param progress        経過値
     */
    public void setProgress(int progress) {
        // Only the upper bound is clamped: with max 100, 150 becomes 100, while a negative value
        // is kept. A later setMax does not clamp the stored progress again.
        this.progress = progress > getMax() ? getMax() : progress;
    }

    /**
     * 経過値取得
     *
     * @return 経過値
     */
    public int getProgress() {
        return this.progress;
    }

    /**
     * 撮影中かどうか取得
     *
     * @return 撮影中ならtrue
     */
    public boolean isProsessing() {
        return prosessing;
    }

    /**
     * 撮影中のセット
     *
     * @param prosessing 撮影中
     */
    public void setProsessing(boolean prosessing) {
        this.prosessing = prosessing;
    }

    /**
     * 最大値設定
     *
     * @param max        最大値
     */
    public void setMax(int max) {
        // Zero or negative becomes 1, so the division by getMax() in onDraw cannot be by zero.
        this.max = max <= 0 ? 1 : max;
    }

    /**
     * 最大値取得
     *
     * @return 最大値
     */
    public int getMax() {
        return this.max;
    }

    /**
     * 線の太さ設定
     *
     * @param weight 太さ
     */
    public void setWeight(int weight) {
        // Weights below 1 become 1, so the stroke always has a width.
        this.weight = weight < 1 ? 1 : weight;
    }

    /**
     * 線の太さ取得
     *
     * @return 太さ
     */
    public int getWeight() {
        return this.weight;
    }

    /**
     * 線の端設定
     * @param lineCap        1未満なら四角、1以上なら丸
     */
    public void setLineCap(int lineCap) {
        // 0 or less gives a square cap; 1 or more gives a round one.
        if (lineCap < 1) {
            this.lineCap = Paint.Cap.SQUARE;
        } else {
            this.lineCap = Paint.Cap.ROUND;
        }
    }

    /**
     * 線の端取得
     * @return 線の端の形
     */
    public Paint.Cap getLineCap() {
        return this.lineCap;
    }

    /**
     * 色設定
     * @param color        色
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 色取得
     * @return 色
     */
    public int getColor() {
        return this.color;
    }

    /**
     * ベースカラーを設定
     * @param baseColor        ベースカラー
     */
    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
    }

    /**
     * ベースカラーを取得
     * @return ベースカラー
     */
    public int getBaseColor() {
        return this.baseColor;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The smaller available size becomes both width and height, whatever the measure-spec
        // mode. This makes the view square.
        int size = Math.min(width,  height);

        setMeasuredDimension(size, size);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(getLineCap());

        // The arc's box is inset by half the stroke so the line stays inside the view. Integer
        // division rounds it down, so a weight of 7 insets by 3.
        rect.set(
                (float) (getWeight() / 2),
                (float) (getWeight() / 2),
                (float) (getWidth() - getWeight() / 2),
                (float) (getHeight() - getWeight() / 2)
        );

        // バックグラウンド
        paint.setColor(getBaseColor());
        paint.setStrokeWidth(getWeight());
        // Android measures angles clockwise from 3 o'clock, so 270 is 12 o'clock, and a 360-degree
        // sweep draws the full base ring.
        canvas.drawArc(rect, 270, 360, false, paint);

        //帯の角度
        float infAngle = 360 * (float)getProgress() / (float)getMax();

        //帯の中を白く塗りつぶす
        if (prosessing) {
            // The disk's x and y center are both half the canvas width, and its radius is half the
            // inset box, so it lines up with the ring on a square view.
            innerCirclePaint.setColor(0xFFFFFFFF);
            innerCirclePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(canvas.getWidth()/2f, canvas.getWidth()/2f, rect.width()/2, innerCirclePaint);
        }

        // 残りの帯を描画
        if (prosessing) {
            paint.setColor(getResources().getColor(R.color.download_ellipse_before));
            paint.setStrokeWidth(getWeight());
            // This arc starts where the progress ends. Example: progress 25 of 100 gives 90
            // degrees, so it runs from 360 for the remaining 270 degrees.
            canvas.drawArc(rect, 270+infAngle, 360-infAngle, false, paint);
        }

        // 進捗表示
        paint.setColor(getColor());
        paint.setStrokeWidth(getWeight());
        // The progress arc is drawn last, so it sits on top of the base and remaining arcs.
        canvas.drawArc(rect, 270, infAngle, false, paint);
    }
}

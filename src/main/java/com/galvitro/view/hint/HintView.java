/*
 * Shows a hint overlay from an inflated layout that holds a HintMaskView and two balloon
 * containers, one with an upward arrow and one with a downward arrow. showHintView waits for a
 * target view's layout, reads its screen position and calls setCenterPoint. setCenterPoint passes
 * the cut-out to the mask, then picks and places one container by HintType and sets its text. It
 * also posts the arrow offset so that it runs once the balloon has a width. A click on the mask or
 * on an optional OK button either runs the given listener or hides the hint through
 * finishHintView.
 */
package com.galvitro.view.hint;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.util.BuildUtil;

/**
 * Create a hint layout, you can show balloon in the hint region.
 */
public class HintView extends RelativeLayout {

    public enum HintType {
        VIEW_TOP_RIGHT,
        VIEW_TOP_LEFT,
        VIEW_BOTTOM_RIGHT,
        VIEW_BOTTOM_LEFT,
    }
    private HintType type;

    private Point center = new Point(0, 0);
    private int radius = 250;
    /**
     * Vertical spacing unit for the balloon; showHintView passes three times the scaled value 22.
     */
    private int tapViewHeight = 0;

    public HintView(Context context) {
        super(context);
        initializeView(context);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public HintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView(context);
    }

    /**
     * Inflates into this view, so the mask and balloon ids are found with findViewById on this
     * view.
     */
    private void initializeView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.hint_view, this);
    }

    /**
     * Text view of the balloon chosen by the last setCenterPoint; null until then.
     */
    public TextView textView;

    /**
     * type must be set before isTop and setBalloonPosition run, because both read it. The unused
     * container is made INVISIBLE rather than GONE.
     */
    public void setCenterPoint(int x, int y, int radius, int tapViewHeight, HintType hintType, int resourceId, HintMaskView.MaskViewType maskViewType) {
        center = new Point(x, y);
        this.radius = radius;
        type = hintType;
        final HintMaskView.MaskViewType finalMaskViewType = maskViewType;
        this.tapViewHeight = tapViewHeight;
        HintMaskView maskView = (HintMaskView) findViewById(R.id.hint_mask_view);
        if (maskView != null) {
            maskView.setCenterPoint(finalMaskViewType, x, y, this.radius);
        }
        RelativeLayout container = null;
        RelativeLayout ballonTopContainer = (RelativeLayout) findViewById(R.id.balloon_top_container);
        RelativeLayout ballonBottomContainer = (RelativeLayout) findViewById(R.id.balloon_bottom_container);
        BalloonLayout currentBalloon = null;
        TextView currentText = null;
        if (ballonTopContainer != null && ballonBottomContainer!= null) {
            // Top types place the balloon below center.y, so its arrow points up at the target;
            // bottom types place it above, with the arrow pointing down.
            if (isTop()) {
                ballonTopContainer.setVisibility(View.VISIBLE);
                ballonBottomContainer.setVisibility(View.INVISIBLE);
                container = ballonTopContainer;
                currentBalloon = findViewById(R.id.balloon_layout_top);
                currentText = findViewById(R.id.balloon_text_top);
                currentBalloon.setArrowDirection(ArrowDirection.TOP);
            } else {
                ballonTopContainer.setVisibility(View.INVISIBLE);
                ballonBottomContainer.setVisibility(View.VISIBLE);
                container = ballonBottomContainer;
                currentBalloon = findViewById(R.id.balloon_layout_bottom);
                currentBalloon.setArrowDirection(ArrowDirection.BOTTOM);
                currentText = findViewById(R.id.balloon_text_bottom);
            }
        }

        if (container != null) {
            setBalloonPosition(container);
        }

        if (currentBalloon != null) {
            final BalloonLayout finalCurrentBalloon = currentBalloon;
            // Posted because the balloon's width is known only after the layout pass that applies
            // the new params. Run immediately, setArrowPosition would read an old or zero width.
            currentBalloon.post(new Runnable() {
                @Override
                public void run() {
                    setArrowPosition(finalCurrentBalloon);
                }
            });
        }

        if (currentText != null) {
            setBalloonText(currentText, resourceId);
            textView = currentText;
        }


    }

    /**
     * The container is always aligned to the parent's top with a margin, and to the right or left
     * edge with a 16dp margin. With tapViewHeight 198 (scale 3), top types sit 99 px below
     * center.y and bottom types 594 px above it.
     */
    private void setBalloonPosition(RelativeLayout container) {
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int screenHeight = getHeight();
        switch (type) {
        case VIEW_TOP_RIGHT:
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = getDp(16);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = center.y + tapViewHeight / 2;
            break;
        case VIEW_TOP_LEFT:
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = getDp(16);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = center.y + tapViewHeight / 2;
            break;
        case VIEW_BOTTOM_RIGHT:
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = getDp(16);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = center.y - tapViewHeight * 3;
            break;
        case VIEW_BOTTOM_LEFT:
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = getDp(16);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = center.y - tapViewHeight * 3;
            break;
        }
        container.setLayoutParams(params);
    }


    /**
     * Turns center.x into an offset from the balloon's left edge and subtracts half the arrow
     * width, so the middle of the arrow lands on center.x. For right types the left edge is the
     * width minus the balloon width minus 16dp: 1080 - 600 - 48 = 432. So center.x 900 with arrow
     * width 24 gives 900 - 432 - 12 = 456.
     */
    private void setArrowPosition(BalloonLayout balloonLayout) {
        int screenWidth = getWidth();
        int viewWidth = balloonLayout.getWidth();
        float arrowWidth = balloonLayout.getArrowWidth();

        float marginPoint = getDp(16);
        switch (type) {
        case VIEW_TOP_RIGHT:
        case VIEW_BOTTOM_RIGHT:
            {
                float balloonPostionX = screenWidth - viewWidth - marginPoint;
                balloonLayout.setArrowPosition(center.x - balloonPostionX - (arrowWidth / 2));
                break;
            }
        case VIEW_TOP_LEFT:
        case VIEW_BOTTOM_LEFT:
            // For left types the offset is center.x minus the 16dp margin and half the arrow width.
            balloonLayout.setArrowPosition(center.x - marginPoint - (arrowWidth / 2));
            break;
        }
    }

    /**
     * Every HintType sets the same text from the resource id; no case has its own handling.
     */
    private void setBalloonText(TextView currentText, int resourceId) {
        switch (type) {
        case VIEW_TOP_RIGHT:
        case VIEW_TOP_LEFT:
        case VIEW_BOTTOM_RIGHT:
        case VIEW_BOTTOM_LEFT:
            currentText.setText(getResources().getText(resourceId));
            break;
        }
    }

    private boolean isTop() {
        return type == HintType.VIEW_TOP_LEFT || type == HintType.VIEW_TOP_RIGHT;
    }

    /**
     * Rounds to the nearest pixel. For example, 16dp at density 2.625 is 42 + 0.5 = 42.5, which
     * truncates to 42.
     */
    private int getDp(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int)((float)dp * scale + 0.5f);
    }

    public HintType getType() {
        return type;
    }

    /**
     * Passes no listener, so a click on the OK button or the mask hides the hint.
     */
    public static void showHintView(View v, final HintView hintView, View okButton, final float scale, final HintType type, final int textId, final HintMaskView.MaskViewType maskViewType) {
        showHintView(v, hintView, okButton, null, scale, type, textId, maskViewType);
    }

    public static void showHintView(final View v, final HintView hintView, View okButton, final View.OnClickListener maskOnClickListener, final float scale, final HintType type, final int textId, final HintMaskView.MaskViewType maskViewType) {
        if (hintView != null) {
            // Posted to v so it runs after v is laid out, when getLocationOnScreen and getWidth
            // return real values.
            v.post(new Runnable() {
                @Override
                public void run() {
                    int[] position = new int[2];
                    // scale is a density factor supplied by the caller. radius is 30 scaled, and
                    // balloonHeight is three times 22 scaled and goes on as tapViewHeight.
                    int radius = (int) (30 * scale + 0.5f);
                    int balloonHeight = (int) (22 * scale + 0.5f) * 3;
                    // Screen coordinates are passed on unchanged, so the mask and the balloon line
                    // up only when this view and its mask start at the screen origin.
                    v.getLocationOnScreen(position);
                    if (BuildUtil.isGalaxyS10(v.getContext())) {
                        // on GALAXY S10
                        position[1] -= v.getResources().getDimensionPixelSize(R.dimen.galaxy_s10_bottom_bar_height) / 2;
                    }
                    int centerX = 1;
                    int centerY = 1;
                    int maskRadius = 1;
                    switch (maskViewType) {
                    case CIRCLE:
                        // CIRCLE centers on the horizontal middle and the top edge of v, with a
                        // radius of half v's width plus half of radius.
                        centerX = position[0] + v.getWidth() / 2;
                        centerY = position[1];
                        maskRadius = v.getWidth() / 2 + radius / 2;
                        break;
                    case FULLROW:
                        // FULLROW uses v's width but not its screen x. A width of 1000 at scale 2
                        // gives radius 60, centerX (500 + 60) / 2 = 280 and maskRadius 730, which
                        // the mask draws out to x = 990.
                        centerX = (v.getWidth() / 2 + radius) / 2;
                        centerY = position[1];
                        maskRadius = (int) (v.getWidth() * 0.73);
                        break;
                    }
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setCenterPoint(centerX, centerY, maskRadius, balloonHeight,  type, textId, maskViewType);
                    // A given listener replaces the default dismiss on both the OK button and the
                    // mask, so the caller then has to hide the hint itself.
                    if (okButton != null) {
                        if (maskOnClickListener != null) {
                            okButton.setOnClickListener(maskOnClickListener);
                        } else {
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishHintView(hintView);
                                }
                            });
                        }
                    }
                    if (hintView != null) {
                        HintMaskView maskView = hintView.findViewById(R.id.hint_mask_view);
                        if (maskOnClickListener != null) {
                            maskView.setOnClickListener(maskOnClickListener);
                        } else {
                            maskView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishHintView(hintView);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * INVISIBLE keeps the view in the layout, and a later showHintView makes it visible again.
     */
    public static void finishHintView(HintView hintView) {
        if (hintView != null) {
            hintView.setVisibility(View.INVISIBLE);
        }
    }
}

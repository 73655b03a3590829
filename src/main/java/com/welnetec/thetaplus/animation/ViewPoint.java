/*
 * Holds one keyframe of an animation: a screen position, a camera rotation and angle of view, a
 * duration, an optional delay, an easing curve, an arc direction and an optional bitmap.
 * AnimationInfo stamps the index field and uses it to find the point again. getJSONObject and
 * setJSONObject convert every field except the bitmap to and from JSON, writing direction and
 * easing as short strings. copy and clone produce a separate object with its own Vector2 object
 * and Bitmap.
 */
package com.welnetec.thetaplus.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.WindowManager;

import com.welnetec.theta.util.Vector2;
import com.welnetec.thetaplus.animation.PRTween.PRTweenTimingFunction;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * アニメーションシーンを構成する視点を保持するクラス。
 */
public class ViewPoint {

    /**
     * Each constant carries the string saved in JSON; kDirectionTerminate carries the empty
     * string.
     */
    public enum AnimationDirection {
        kDirectionUp(kDirectionUpStr),
        kDirectionDown(kDirectionDownStr),
        kDirectionRight(kDirectionRightStr),
        kDirectionLeft(kDirectionLeftStr),
        kDirectionShort(kDirectionShortStr),
        kDirectionLong(kDirectionLongStr),
        kDirectionTerminate(""),;

        private String strDir;
        AnimationDirection(String strDir) {
            this.strDir = strDir;
        }

        /**
         * Searches the constants for a matching string: "left" gives kDirectionLeft and "" gives
         * kDirectionTerminate. Anything else, including null, gives null.
         */
        public static AnimationDirection parse(String str) {
            AnimationDirection[] values = AnimationDirection.class.getEnumConstants();
            for(AnimationDirection direction : values) {
                if(direction.strDir.equals(str)) {
                    return direction;
                }
            }
            return null;
        }
    }
    private static final String kDirectionUpStr = "up";
    private static final String kDirectionDownStr = "down";
    private static final String kDirectionRightStr = "right";
    private static final String kDirectionLeftStr = "left";
    private static final String kDirectionShortStr = "short";
    private static final String kDirectionLongStr = "long";

    /**
     * Constant names become JSON keys through name(), so renaming one changes the saved format and
     * stops older JSON from loading that field.
     */
    public enum ViewPointField {
        Index,
        PosXInView,
        PosYInView,
        RotationX,
        RotationY,
        AngleOfView,
        Duration,
        Direction,
        EasingType,
        DelayTime;
    };
    /**
     * Used by the index-less constructor, so points built that way all share index 0 until the
     * caller sets index.
     */
    private static final int kIndexDefault = 0;

    public int index;
    public double posXInView;
    public double posYInView;
    /**
     * Its x and y are saved as the separate RotationX and RotationY keys.
     */
    public Vector2 rotation;
    public double angleOfView;
    public double duration;
    /**
     * Only the Context constructor, copy and setJSONObject set this; the other two constructors
     * leave it at 0.0.
     */
    public double delayTime;
    /**
     * Never written to JSON, so points restored by setJSONObject have no image.
     */
    public Bitmap image;
    public AnimationDirection direction;
    public PRTweenTimingFunction.Function easingType;


    /**
     * 引数を指定して初期化するコンストラクタ。
     * @param index viewPointのindex。
     * @param posXInView 視点のX座標。
     * @param posYInView 視点のY座標。
     * @param rot 扇の回転方向。
     * @param aov 扇の大きさ。
     * @param duration 表示時間。
     * @param easingType イージングの種類。
     * @param direction 弧上移動の方向。
     * @param image 視点を取得するtimeStampを中心とした画像。
     */
    public ViewPoint(int index, double posXInView, double posYInView, Vector2 rot, double aov, float duration, PRTweenTimingFunction.Function easingType , AnimationDirection direction, final Bitmap image) {
        // The float duration is widened to double on assignment.
        this.index = index;
        this.posXInView = posXInView;
        this.posYInView = posYInView;
        this.rotation = rot;
        this.angleOfView = aov;
        this.duration = duration;
        this.direction = direction;
        this.easingType = easingType;
        this.image = image;
    }

    /**
     * indexを指定せず、引数を指定して初期化するコンストラクタ。
     * @param posXInView 視点のX座標。
     * @param posYInView 視点のY座標。
     * @param rot 扇の回転方向。
     * @param aov 扇の大きさ。
     * @param duration 表示時間。
     * @param easingType イージングの種類。
     * @param direction 弧上移動の方向。
     * @param image 視点を取得するtimeStampを中心とした画像。
     */
    public ViewPoint(double posXInView, double posYInView, Vector2 rot, double aov, double duration, PRTweenTimingFunction.Function easingType , AnimationDirection direction, final Bitmap image) {
        this.index = kIndexDefault;
        this.posXInView = posXInView;
        this.posYInView = posYInView;
        this.rotation = rot;
        this.angleOfView = aov;
        this.duration = duration;
        this.direction = direction;
        this.easingType = easingType;
        this.image = image;
    }

    /**
     * 画像を保持せず、画面中央を視点座標とするViewPointを生成する。
     * @param index viewPointのindex。
     * @param rot 扇の回転方向。
     * @param aov 扇の大きさ。
     * @param duration 表示時間。
     * @param easingType イージングの種類。
     * @param direction 弧上移動の方向。
     * @param delayTime 遅延時間。
     * @param context 画面サイズ取得に使うContext。
     */
    public ViewPoint(int index, Vector2 rot, double aov, double duration, PRTweenTimingFunction.Function easingType , AnimationDirection direction, double delayTime, Context context) {
        double posX = 0.0;
        double posY = 0.0;
        int width = 0;
        int height = 0;
        // Any failure in the reflective lookup or call, including a missing method, lands in the
        // catch and uses the fallback.
        try {
            final WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = manager.getDefaultDisplay();
            Class disp = Display.class;
            // getRawWidth and getRawHeight are looked up reflectively; on failure the display
            // metrics of the context's resources are used instead.
            Method rawWidth = disp.getMethod("getRawWidth");
            Method rawHeight = disp.getMethod("getRawHeight");
            width = ((Integer)rawWidth.invoke(display)).intValue();
            height = ((Integer)rawHeight.invoke(display)).intValue();
        } catch(Exception e) {
            width = context.getResources().getDisplayMetrics().widthPixels;
            height = context.getResources().getDisplayMetrics().heightPixels;
        }

        // The point is placed at the centre of the display. Halving is done in float and then
        // widened, so a 1080 by 1920 display gives (540.0, 960.0) and an odd width of 1081 keeps
        // the half pixel as 540.5.
        posX = (double)(width / 2.0f);
        posY = (double)(height / 2.0f);

        this.index = index;
        this.posXInView = posX;
        this.posYInView = posY;
        this.rotation = rot;
        this.angleOfView = aov;
        this.duration = duration;
        this.direction = direction;
        this.easingType = easingType;
        // This constructor never keeps an image, whatever the display.
        this.image = null;
        this.delayTime = delayTime;
    }

    /**
     * メンバ変数を初期化しない空のViewPointを生成するコンストラクタ。
     */
    protected ViewPoint() {

    }

    /**
     * 引数に指定されたViewPointをコピーする。
     * @param viewPoint コピー元。
     */
    public void copy(ViewPoint viewPoint) {
        // Overwrites every field of this object, including index. The rotation becomes a new
        // Vector2 object built from the source's rotation, not the same object.
        index = viewPoint.index;
        posXInView = viewPoint.posXInView;
        posYInView = viewPoint.posYInView;
        rotation = new Vector2(viewPoint.rotation);
        angleOfView = viewPoint.angleOfView;
        duration = viewPoint.duration;
        // copy makes a new Bitmap from the source, so recycling one does not recycle the
        // other.
        image = viewPoint.image == null ? null : viewPoint.image.copy(viewPoint.image.getConfig(), viewPoint.image.isMutable());
        // Enum values are assigned directly; each constant has only one instance.
        direction = viewPoint.direction;
        easingType = viewPoint.easingType;
        delayTime = viewPoint.delayTime;
    }

    @Override
    public ViewPoint clone() {
        // The protected constructor leaves every field unset, and copy then fills all of them.
        final ViewPoint viewPoint = new ViewPoint();
        viewPoint.copy(this);
        return viewPoint;
    }

    /**
     * The saved form holds every field except the image. A null rotation, direction or easingType
     * raises an exception inside the try, so the method prints it and returns null.
     */
    public JSONObject getJSONObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ViewPointField.Index.name(), index);
            jsonObject.put(ViewPointField.PosXInView.name(), posXInView);
            jsonObject.put(ViewPointField.PosYInView.name(), posYInView);
            jsonObject.put(ViewPointField.RotationX.name(), rotation.x);
            jsonObject.put(ViewPointField.RotationY.name(), rotation.y);
            jsonObject.put(ViewPointField.AngleOfView.name(), angleOfView);
            jsonObject.put(ViewPointField.Duration.name(), duration);
            jsonObject.put(ViewPointField.Direction.name(), direction.strDir);
            // Any easing constant not matched below is saved as "linear".
            String easingStr = "linear";
            if(easingType.equals(PRTweenTimingFunction.Function.PRTweenTimingFunctionLinear)) {
                easingStr = "linear";
            } else if(easingType.equals(PRTweenTimingFunction.Function.PRTweenTimingFunctionQuadIn)) {
                easingStr = "quad_in";
            } else if(easingType.equals(PRTweenTimingFunction.Function.PRTweenTimingFunctionQuadOut)) {
                easingStr = "quad_out";
            } else if(easingType.equals(PRTweenTimingFunction.Function.PRTweenTimingFunctionQuadInOut)) {
                easingStr = "quad_in_out";
            } else if(easingType.equals(PRTweenTimingFunction.Function.PRTweenTimingFunctionExpoInOut)) {
                easingStr = "expo_in_out";
            } else if(easingType.equals(PRTweenTimingFunction.Function.PRTweenTimingFunctionBackInOut)) {
                easingStr = "back_in_out";
            }
            jsonObject.put(ViewPointField.EasingType.name(), easingStr);
            jsonObject.put(ViewPointField.DelayTime.name(), delayTime);

            return jsonObject;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }


    }

    /**
     * Merges the JSON into this object: absent keys leave the current value, except rotation,
     * which is always replaced.
     */
    public void setJSONObject(JSONObject json) {
        try {
            if(json.has(ViewPointField.Index.name())) {
                index = json.getInt(ViewPointField.Index.name());
            }
            if(json.has(ViewPointField.PosXInView.name())) {
                posXInView = json.getDouble(ViewPointField.PosXInView.name());
            }
            if(json.has(ViewPointField.PosYInView.name())) {
                posYInView = json.getDouble(ViewPointField.PosYInView.name());
            }
            // A missing rotation component defaults to 0. For example, JSON holding only RotationX
            // = 30 gives a rotation of (30, 0).
            double rotationX = 0;
            if(json.has(ViewPointField.RotationX.name())) {
                rotationX = json.getDouble(ViewPointField.RotationX.name());
            }
            double rotationY = 0;
            if(json.has(ViewPointField.RotationY.name())) {
                rotationY = json.getDouble(ViewPointField.RotationY.name());
            }
            rotation = new Vector2(rotationX, rotationY);
            if(json.has(ViewPointField.AngleOfView.name())) {
                angleOfView = json.getDouble(ViewPointField.AngleOfView.name());
            }
            if(json.has(ViewPointField.Duration.name())) {
                duration = json.getDouble(ViewPointField.Duration.name());
            }
            if(json.has(ViewPointField.Direction.name())) {
                // An unknown direction string stores null, which makes a later getJSONObject on
                // this point return null.
                direction = AnimationDirection.parse(json.getString(ViewPointField.Direction.name()));
            }
            if(json.has(ViewPointField.EasingType.name())) {
                String easingTypeStr = json.getString(ViewPointField.EasingType.name());
                if(easingTypeStr.equals("linear")) {
                    easingType = PRTweenTimingFunction.Function.PRTweenTimingFunctionLinear;
                } else if(easingTypeStr.equals("quad_in")) {
                    easingType = PRTweenTimingFunction.Function.PRTweenTimingFunctionQuadIn;
                } else if(easingTypeStr.equals("quad_out")) {
                    easingType = PRTweenTimingFunction.Function.PRTweenTimingFunctionQuadOut;
                } else if(easingTypeStr.equals("quad_in_out")) {
                    easingType = PRTweenTimingFunction.Function.PRTweenTimingFunctionQuadInOut;
                } else if(easingTypeStr.equals("expo_in_out")) {
                    easingType = PRTweenTimingFunction.Function.PRTweenTimingFunctionExpoInOut;
                } else if(easingTypeStr.equals("back_in_out")) {
                    easingType = PRTweenTimingFunction.Function.PRTweenTimingFunctionBackInOut;
                } else {
                    // An unrecognised easing string falls back to linear instead of null, unlike
                    // direction.
                    easingType = PRTweenTimingFunction.Function.PRTweenTimingFunctionLinear;
                }
            }
            if(json.has(ViewPointField.DelayTime.name())) {
                delayTime = json.getDouble(ViewPointField.DelayTime.name());
            }

        } catch(Exception e) {
            // An exception, such as a key whose value cannot be read as a number, is printed here.
            // Fields read before it stay updated.
            e.printStackTrace();
        }
    }

}

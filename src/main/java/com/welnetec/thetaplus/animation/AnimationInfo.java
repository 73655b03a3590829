/*
 * Holds one camera animation as an ordered list of ViewPoint keyframes plus its id, type and
 * projection, and converts it to and from JSON. Points are appended through addViewPoint, which
 * stamps each one with a value from a private counter. Later lookups, updates and removals match
 * that stamped index, not the list position. The counter only grows, and it is saved and restored
 * with the JSON, so reloaded animations keep numbering where they stopped. copy shares the point
 * list, while clone gives the new object its own cloned points.
 */
package com.welnetec.thetaplus.animation;

import android.graphics.Bitmap;

import com.welnetec.theta.util.Vector2;
import com.welnetec.thetaplus.animation.PRTween.PRTweenTimingFunction;
import com.welnetec.thetaplus.model.Projection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Animationの情報を保持するクラス。
 */
public class AnimationInfo {

    /**
     * Each constant carries the string written to JSON; kAnimationTypeTerminate carries the empty
     * string.
     */
    public enum AnimationType {
        kAnimationTypePreset(kAnimationTypePresetStr),
        kAnimationTypeManual(kAnimationTypeManualStr),
        kAnimationTypeAuto(kAnimationTypeAutoStr),
        kAnimationTypeTerminate(""),;

        String strType;
        AnimationType(String str) {
            strType = str;
        }

        /**
         * Searches the constants for a matching stored string: "auto" yields kAnimationTypeAuto
         * and "" yields kAnimationTypeTerminate. Any other string, or null, yields null, and
         * setJSONObject stores that null in type as is.
         */
        public static AnimationType parse(String str) {
            AnimationType[] values = AnimationType.class.getEnumConstants();
            for(AnimationType type : values) {
                if(type.strType.equals(str)) {
                    return type;
                }
            }
            return null;
        }
    }
    private static final String kAnimationTypePresetStr = "preset";
    private static final String kAnimationTypeManualStr = "manual";
    private static final String kAnimationTypeAutoStr = "auto";

    /**
     * The constant names themselves are the JSON keys through name(), so renaming a constant
     * changes the saved format and stops older JSON from loading that field.
     */
    public enum AnimationInfoField {
        AnimationId,
        Type,
        ViewPoints,
        TerminalIndex,
        ProjectionType;
    };

    static final String kManualAnimationName = "manual";
    /**
     * isEnabled compares against this value: with one point it is false, with two or more it is
     * true.
     */
    static final int kMinViewPointNumAsAnimation = 2;

    public int animationId;
    public String name;
    public AnimationType type;
    public Projection.ProjectionType projectionType;
    public String imageName;
    /**
     * Order in this list is playback order: startPoint takes the first element and terminalPoint
     * the last.
     */
    public List<ViewPoint> viewPoints;
    /**
     * Next value handed out by generateIndex; it is never lowered when points are removed.
     */
    private int terminalIndex;

    /**
     * コンストラクタ。
     * @param animationId アニメーションを識別するためのID。
     * @param name アニメーションの名前。
     * @param type アニメーションの種類。
     * @param viewPoints アニメーションを構成する視点のリスト。
     */
    public AnimationInfo(int animationId, String name, AnimationType type, Projection.ProjectionType projectionType, List<ViewPoint> viewPoints) {
        this.animationId = animationId;
        this.name = name;
        this.type = type;
        this.projectionType = projectionType;
        this.viewPoints = viewPoints;
        // terminalIndex starts at the current list size, so the first addViewPoint here
        // gets the index after the given points; with an empty list it starts at 0.
        terminalIndex = viewPoints.size();
    }

    /**
     * コンストラクタ。
     * @param animationId アニメーションを識別するためのID。
     * @param type アニメーションの種類。
     */
    public AnimationInfo(int animationId, AnimationType type) {
        this.animationId = animationId;
        this.type = type;
        viewPoints = new ArrayList<ViewPoint>();
        terminalIndex = 0;
        projectionType = Projection.ProjectionType.MIRROR_BALL;
    }

    /**
     * 視点を追加する。
     * @param posXInView 視点のX座標。
     * @param posYInView 視点のY座標。
     * @param rot 扇の回転方向。
     * @param aov 扇の大きさ。
     * @param duration 表示時間。
     * @param easingType イージングの種類。
     * @param direction 弧上移動の方向。
     * @param image 視点を取得するtimeStampを中心とした画像。
     * @return 追加されたViewPoint。
     */
    public ViewPoint addViewPoint(double posXInView, double posYInView, Vector2 rot, double aov, float duration, PRTweenTimingFunction.Function easingType, ViewPoint.AnimationDirection direction, Bitmap image) {
        // The index comes from the counter, not the list size. After adding points 0, 1 and 2 and
        // removing 1, the list holds two points, but the next one gets 3.
        int index = generateIndex();
        ViewPoint point = new ViewPoint(index, posXInView, posYInView, rot, aov, duration, easingType, direction, image);
        viewPoints.add(point);
        return point;

    }

    /**
     * アニメーションの開始時点のViewPointを返す。
     * @return アニメーションの開始時点のViewPoint。
     */
    public ViewPoint startPoint() {
        // The list must not be empty here; get(0) on an empty list throws
        // IndexOutOfBoundsException, whereas terminalPoint returns null.
        return viewPoints.get(0);
    }

    /**
     * アニメーションの終着点のViewPointを返す。
     * @return アニメーションの終着点のViewPoint。
     */
    public ViewPoint terminalPoint() {
        int viewPointNum = viewPoints.size();
        // Animationが登録されていない場合。
        if(viewPointNum == 0) {
            return null;
        }
        return viewPoints.get(viewPointNum - 1);
    }

    /**
     * indexを指定して、ViewPointを得る。
     * @param index 目的のindex。
     * @return indexに対応するViewPointがある場合はそれを、ない場合はnull。
     */
    public ViewPoint pointAtIndex(int index) {
        // Matches the stamped ViewPoint.index field, not the list position. If several points
        // share a value, the first one in the list is returned; this can happen with points from
        // the index-less ViewPoint constructor or from JSON.
        for(ViewPoint point : viewPoints) {
            if(point.index == index) {
                return point;
            }
        }
        return null;
    }

    /**
     * 一番最後に登録されているViewPointの回転量を更新する。
     * @param rot 回転方向。
     * @param aov cameraの画角。
     */
    public void updateTerminal(Vector2 rot, double aov) {
        // This takes the last point in the list; with no points it does nothing.
        ViewPoint point = terminalPoint();
        if(point != null) {
            // The caller's Vector2 object itself is kept, not a copy of it.
            point.rotation = rot;
            point.angleOfView = aov;
        }
    }

    /**
     * indexを指定して、回転量を指定する。
     * @param index 更新したい点のViewPointIndex。
     * @param rot cameraの回転方向。
     * @param aov cameraの画角。
     */
    public void updateViewPointAtIndex(int index, Vector2 rot, double aov) {
        // An index with no matching point is ignored silently, so a stale index left after a
        // removal changes nothing.
        ViewPoint point = pointAtIndex(index);
        if(point != null) {
            point.rotation = rot;
            point.angleOfView = aov;
        }
    }

    /**
     * indexを指定して、回転量と表示時間を更新する。
     * @param index 更新したい点のViewPointIndex。
     * @param rot cameraの回転方向。
     * @param aov cameraの画角。
     * @param duration 更新後の表示時間。
     */
    public void updateViewPointAtIndex(int index, Vector2 rot, double aov, double duration) {
        ViewPoint point = pointAtIndex(index);
        if(point != null) {
            point.rotation = rot;
            point.angleOfView = aov;
            // Changing duration also changes the total returned by getDuration.
            point.duration = duration;
        }
    }

    /**
     * indexを指定して、ViewPointを削除する。
     * @param index　削除対象のindex。
     */
    public void removeViewPointAtIndex(int index) {
        // Removal compares by object identity, since ViewPoint does not override equals. The
        // counter is left as is, so the removed index is never handed out again.
        ViewPoint point = pointAtIndex(index);
        if(point != null) {
            viewPoints.remove(point);
        }
    }

    /**
     * 有効になっているかを返す。
     * @return 有効になっている場合はtrue。
     */
    public boolean isEnabled() {
        return viewPoints.size() >= kMinViewPointNumAsAnimation;
    }

    /**
     * 追加済みのviewPointsを返す。
     * @return 追加済みのviewPointsを返す。
     */
    public List<ViewPoint> getViewPoints() {
        // The live list is returned, not a copy, so points added through it bypass generateIndex.
        return viewPoints;
    }

    /**
     * 新しいIndexを生成する。
     * @return 生成したIndex。
     */
    private int generateIndex() {
        // Post-increment returns the current value and then advances it, so the first call on a
        // new empty animation returns 0.
        return terminalIndex++;
    }

    /**
     * アニメーションの総時間を取得する。
     * @return アニメーションの総時間。
     */
    public double getDuration() {
        // Only durations are summed; delayTime is not included. Example: points with durations 1.5
        // and 2.0 give 3.5, and an empty list gives 0.0.
        double duration = 0.0;
        for(ViewPoint point : viewPoints) {
            duration += point.duration;
        }
        return duration;
    }

    /**
     * AnimationInfoをコピーする。
     * @param animationInfo コピー元のAnimationInfo。
     */
    public void copy(AnimationInfo animationInfo) {
        animationId = animationInfo.animationId;
        name = animationInfo.name;
        type = animationInfo.type;
        projectionType = animationInfo.projectionType;
        imageName = animationInfo.imageName;
        // The list reference is shared, not copied, so adding or updating points through either
        // object affects both. clone replaces it afterwards.
        viewPoints = animationInfo.viewPoints;
        terminalIndex = animationInfo.terminalIndex;
    }

    @Override
    public AnimationInfo clone() {
        // The constructor arguments only satisfy the constructor; copy overwrites every field
        // right after.
        final AnimationInfo animationInfo = new AnimationInfo(animationId, type);
        animationInfo.copy(this);

        // A fresh list of cloned points, each with its own Vector2 object and Bitmap copy, so the
        // clone can be edited without touching this animation.
        animationInfo.viewPoints = new ArrayList<ViewPoint>();
        for(ViewPoint point: viewPoints) {
            animationInfo.viewPoints.add(point.clone());
        }
        return animationInfo;
    }

    /**
     * 指定したviewPointのindexを取得する。
     * @param viewPoint 指定のviewPoint。
     * @return 指定したviewPointのindex。
     */
    public int getViewPointIndex(ViewPoint viewPoint) {
        // Returns the position in the list, or -1 if the point is absent. Once points have been
        // removed, this position differs from the stamped ViewPoint.index.
        return viewPoints.indexOf(viewPoint);
    }

    /**
     * Builds the saved form: id, type string, an array of each point's JSON, the counter and the
     * projection's type id. Any exception, for example from calling getTypeId on a null
     * projectionType, is printed and null is returned.
     */
    public JSONObject getJSONObject() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(AnimationInfoField.AnimationId.name(), animationId);
            if(type != null) {
                jsonObject.put(AnimationInfoField.Type.name(), type.strType);
            }

            if(viewPoints != null) {
                JSONArray viewPointsArray = new JSONArray();
                for(ViewPoint viewPoint : viewPoints) {
                    JSONObject viewPointObj = viewPoint.getJSONObject();
                    viewPointsArray.put(viewPointObj);
                }
                jsonObject.put(AnimationInfoField.ViewPoints.name(), viewPointsArray);
            }
            // Saving the counter keeps indices added after a reload from repeating ones already in
            // the list.
            jsonObject.put(AnimationInfoField.TerminalIndex.name(), terminalIndex);
            jsonObject.put(AnimationInfoField.ProjectionType.name(), projectionType.getTypeId());
            return jsonObject;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keys that are absent leave the current values untouched, so this merges into the existing
     * object. An exception midway is printed; fields read before it stay updated and the rest are
     * unchanged.
     */
    public void setJSONObject(JSONObject json) {
        try {
            if(json.has(AnimationInfoField.AnimationId.name())) {
                animationId = json.getInt(AnimationInfoField.AnimationId.name());
            }

            if(json.has(AnimationInfoField.Type.name())) {
                type = AnimationType.parse(json.getString(AnimationInfoField.Type.name()));
            }

            if(json.has(AnimationInfoField.ViewPoints.name())) {
                JSONArray viewPointsArray = json.getJSONArray(AnimationInfoField.ViewPoints.name());
                // A new list replaces the old one rather than extending it. Each point is built
                // with the protected empty constructor and then filled from its JSON.
                List<ViewPoint> viewPoints = new ArrayList<ViewPoint>();
                int viewPointsLen = viewPointsArray.length();
                ViewPoint viewPoint;
                for(int i = 0; i < viewPointsLen; i++) {
                    JSONObject viewPointObj = viewPointsArray.getJSONObject(i);
                    viewPoint = new ViewPoint();
                    viewPoint.setJSONObject(viewPointObj);
                    viewPoints.add(viewPoint);
                }
                this.viewPoints = viewPoints;

            }
            if(json.has(AnimationInfoField.TerminalIndex.name())) {
                // If the JSON lacks this key, the counter keeps its old value even though the
                // point list was replaced.
                terminalIndex = json.getInt(AnimationInfoField.TerminalIndex.name());
            }

            if(json.has(AnimationInfoField.ProjectionType.name())) {
                projectionType = Projection.ProjectionType.perse(json.getInt(AnimationInfoField.ProjectionType.name()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

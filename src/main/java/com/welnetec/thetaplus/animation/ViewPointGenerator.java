/*
 * Builds the preset animation list by reading the plist asset AnimationsInfo.plist into a small
 * tree of array, dictionary and value nodes, then walking that tree into AnimationInfo objects
 * that each hold their ViewPoints. Each view point's Cartesian coordinate is turned into a pair of
 * angles in the range 0 to 2π before the ViewPoint is built. sharedInstance creates one instance
 * whose constructor calls reset, and reset always runs parseXml and then parseAnimationInfoList on
 * the result. Callers then read presets by position through getPresetAnimation.
 */
package com.welnetec.thetaplus.animation;

import android.content.Context;
import android.util.Log;

import com.welnetec.theta.util.Vector2;
import com.welnetec.theta.util.Vector3;
import com.welnetec.thetaplus.animation.PRTween.PRTweenTimingFunction;
import com.welnetec.thetaplus.model.Projection;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ViewPointGenerator {
    private static String TAG = "ViewPointGenerator";
    private static ViewPointGenerator mInstance;
    /**
     * Presets are kept in the order the file lists them, so the index passed to getPresetAnimation
     * is the entry's position in the file's top-level array.
     */
    private List<AnimationInfo> presetAnimations = new ArrayList<>();

    // プリセットのアニメーション設定ファイル
    private static String kInfoFileName = "AnimationsInfo";
    private static String kInfoFileType = "plist";

    // エクスポート用のファイル
    private static String kInfoExportFileName = "ExportAnimationInfo.plist";

    // Keys of animation info
    private static String kInfoKeyImageName = "image_file";
    private static String kInfoKeyType = "type";
    private static String kInfoKeyProjection = "projection";
    private static String kInfoKeyName = "name";
    private static String kInfoKeyViewPoints = "view_points";
    private static String kInfoKeyEasing = "easing_type";
    private static String kInfoKeyId = "id";
    private static String kInfoKeyCoordinate = "coordinate";
    private static String kInfoKeyCoordinateX = "x";
    private static String kInfoKeyCoordinateY = "y";
    private static String kInfoKeyCoordinateZ = "z";
    private static String kInfoKeyAOV = "angle_of_view";
    private static String kInfoKeyDuration = "duration";
    private static String kInfoKeyDelayTime = "delayTime";
    private static String kInfoKeyDirection = "direction";
    private static String kInfoKeyTimestamp = "timestamp";

    // Easing fucntions
    private static String kEasingFunctionLinearStr = "linear";
    private static String kEasingFunctionQuadOutStr = "quad_out";
    private static String kEasingFunctionQuadInStr = "quad_in";
    private static String kEasingFunctionQuadInOutStr = "quad_in_out";
    private static String kEasingFunctionCubicInStr = "cubic_in";
    private static String kEasingFunctionCubicOutStr = "cubic_out";
    private static String kEasingFunctionCubicInOutStr = "cubic_in_out";
    private static String kEasingFunctionQuartInStr = "quart_in";
    private static String kEasingFunctionQuartOutStr = "quart_out";
    private static String kEasingFunctionQuartInOutStr = "quart_in_out";
    private static String kEasingFunctionQuintInStr = "quint_in";
    private static String kEasingFunctionQuintOutStr = "quint_out";
    private static String kEasingFunctionQuintInOutStr = "quint_in_out";
    private static String kEasingFunctionSineInStr = "sine_in";
    private static String kEasingFunctionSineOutStr = "sine_out";
    private static String kEasingFunctionSineInOutStr = "sine_in_out";
    private static String kEasingFunctionExpoInStr = "expo_in";
    private static String kEasingFunctionExpoOutStr = "expo_out";
    private static String kEasingFunctionExpoInOutStr = "expo_in_out";
    private static String kEasingFunctionCircInStr = "circ_in";
    private static String kEasingFunctionCircOutStr = "circ_out";
    private static String kEasingFunctionCircInOutStr = "circ_in_out";
    private static String kEasingFunctionElasticInStr = "elastic_in";
    private static String kEasingFunctionElasticOutStr = "elastic_out";
    private static String kEasingFunctionElasticInOutStr = "elastic_in_out";
    private static String kEasingFunctionBackInStr = "back_in";
    private static String kEasingFunctionBackOutStr = "back_out";
    private static String kEasingFunctionBackInOutStr = "back_in_out";
    private static String kEasingFunctionBounceInStr = "bounce_in";
    private static String kEasingFunctionBounceOutStr = "bounce_out";
    private static String kEasingFunctionBounceInOutStr = "bounce_in_out";

    // Types of projection
    private static String kProjectionTypeStraightStr = "straight";
    private static String kProjectionTypePlain = "plain";
    private static String kProjectionTypeFlatStr = "flat";
    private static String kProjectionTypeLittlePlanetStr = "little_planet";
    private static String kProjectionTypeMirrorBallStr = "mirror_ball";
    private static String kAnimationInfoValueDefault = "";

    // xmlの文字列
    private static String kTagDictionary = "dict";
    private static String kTagArray = "array";
    private static String kTagKey = "key";
    private static String kTagString = "string";
    private static String kTagInteger = "integer";
    private static String kTagReal = "real";

    /**
     * If the asset cannot be opened, parseXml returns null and parseAnimationInfoList returns
     * before clearing, so the previous presets stay in place.
     */
    public void reset(Context context) {
        xmlBase node = parseXml(context);
        parseAnimationInfoList(node, context);
    }

    private ViewPointGenerator(Context context) {
        reset(context);
    }

    /**
     * The context is used only by the call that creates the instance; later calls ignore their
     * argument and return the same object.
     */
    public static ViewPointGenerator sharedInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ViewPointGenerator(context);
        }
        return mInstance;
    }

    // xmlをパースする
    private xmlBase parseXml(Context context) {
        String fileName = kInfoFileName + '.' + kInfoFileType;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // The root is an extra array node, so the plist's own top-level container becomes its
        // first child; result is the container currently being filled and moves down on each
        // opening array or dict and back up on each closing one.
        xmlBase result = new xmlArray();
        final xmlBase root = result;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(inputStream, "UTF-8");
            int eventType = xpp.getEventType();
            String name ="";
            String key ="";

            xmlBase tmp = result;
            xmlBase value = null;
            // Scalars are built in two events: the START_TAG event adds an empty xmlValue, and the
            // following TEXT event fills it through the value reference.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    System.out.println("Start document");
                } else if(eventType == XmlPullParser.START_TAG) {
                    name = xpp.getName();
                    // The key is cleared at each <key> tag and set from that tag's text, so it
                    // always holds the most recent key name; nodes inside arrays also carry it,
                    // but only dictionaries index by it.
                    if (kTagKey.equals(xpp.getName())) {
                        key = "";
                    }
                    if (kTagArray.equals(xpp.getName())) {
                        tmp = new xmlArray();
                        tmp.key = key;
                        result.addChild(tmp);
                        result = tmp;
                    }
                    if (kTagDictionary.equals(xpp.getName())) {
                        tmp = new xmlDictionary();
                        tmp.key = key;
                        result.addChild(tmp);
                        result = tmp;
                    }
                    // The child is added to the current container right away, so a dictionary
                    // stores it under the key even if its element has no text, and its value then
                    // stays null.
                    if (kTagString.equals(xpp.getName()) || kTagInteger.equals(xpp.getName()) || kTagReal.equals(xpp.getName())) {
                        value = new xmlValue();
                        value.key = key;
                        result.addChild(value);
                    }
                } else if(eventType == XmlPullParser.END_TAG) {
                    if (kTagArray.equals(xpp.getName()) || kTagDictionary.equals(xpp.getName())) {
                        // Closing a container moves the cursor back to its parent; an unbalanced
                        // closing tag would leave result null and the next addChild would throw,
                        // ending the parse through the catch below.
                        result = result.getParent();
                    }
                    // Clearing the name means text that follows a closing tag, before the next
                    // opening tag, is not attributed to that element.
                    name = "";
                } else if(eventType == XmlPullParser.TEXT) {
                    // Whitespace between tags arrives as TEXT events; trimming and skipping empty
                    // text keeps indentation from overwriting keys or values.
                    String text = xpp.getText().trim();
                    if (!text.isEmpty()) {
                        if (kTagKey.equals(name)) {
                            key = text;
                        }
                        if (kTagString.equals(name) || kTagInteger.equals(name) || kTagReal.equals(name)) {
                            if (value instanceof xmlValue) {
                                ((xmlValue) value).value = text;
                            }
                        }
                    }
                }
                eventType = xpp.next();
            }
            System.out.println("End document");
            Log.d(TAG, "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return root;
    }

    // xmlのtreeを元にlistを生成する
    private void parseAnimationInfoList(xmlBase data, Context context) {
        if (data == null) return;
        presetAnimations.clear();
        // dictからをAnimationTypeを解析する
        xmlArray items = (xmlArray)((xmlArray)data).array.get(0);
        for (xmlBase xmlNode : items.array) {

            // View pointsを解析(ViewPointの生成)
            List<ViewPoint> viewPoints = new ArrayList<ViewPoint>();
            xmlDictionary infoDict = (xmlDictionary) xmlNode;
            // Each entry must contain a view_points array and each view point a coordinate
            // dictionary; getting null here makes the following loop or getDoubleValue call throw.
            xmlArray viewPointsArray = (xmlArray) infoDict.dictionary.get(kInfoKeyViewPoints);
            for (xmlBase viewPointNode : viewPointsArray.array) {
                xmlDictionary viewPointDict = (xmlDictionary) viewPointNode;

                // 視点を生成
                int id = viewPointDict.getIntValue(kInfoKeyId);
                xmlDictionary coordinate = (xmlDictionary) viewPointDict.dictionary.get(kInfoKeyCoordinate);
                Vector3 coordinatePoint = new Vector3(
                        coordinate.getDoubleValue(kInfoKeyCoordinateX),
                        coordinate.getDoubleValue(kInfoKeyCoordinateY),
                        coordinate.getDoubleValue(kInfoKeyCoordinateZ));
                double angleOfView = viewPointDict.getDoubleValue(kInfoKeyAOV);
                // getValue returns an empty string for absent keys, so a missing direction or
                // easing_type reaches the parsers as "" rather than null.
                ViewPoint.AnimationDirection direction = ViewPoint.AnimationDirection.parse(viewPointDict.getValue(kInfoKeyDirection));
                PRTweenTimingFunction.Function easing = parseEasingType(viewPointDict.getValue(kInfoKeyEasing));
                // Integer and double fields are parsed directly; an absent key defaults to zero.
                ViewPoint viewPoint = createViewPoint(id, coordinatePoint, angleOfView, viewPointDict.getDoubleValue(kInfoKeyDuration), easing, direction, viewPointDict.getDoubleValue(kInfoKeyDelayTime), context);
                viewPoints.add(viewPoint);
            }

            // アニメーション情報を生成
            AnimationInfo.AnimationType type = AnimationInfo.AnimationType.parse(infoDict.getValue(kInfoKeyType));
            Projection.ProjectionType projectionType = toProjectionType(infoDict.getValue(kInfoKeyProjection));
            int id = infoDict.getIntValue(kInfoKeyId);
            AnimationInfo newInfo = new AnimationInfo(
                    id,
                    infoDict.getValue(kInfoKeyName),
                    type,
                    projectionType,
                    viewPoints
            );
            presetAnimations.add(newInfo);
        }
    }

    /**
     * Any other string, including "plain" and the empty string from an absent key, yields
     * MIRROR_BALL, the same as "mirror_ball".
     */
    private Projection.ProjectionType toProjectionType(String projectionTypeStr) {
        if (kProjectionTypeMirrorBallStr.equals(projectionTypeStr)) {
            return Projection.ProjectionType.MIRROR_BALL;
        }
        if (kProjectionTypeLittlePlanetStr.equals(projectionTypeStr)) {
            return Projection.ProjectionType.LITTLE_PLANET;
        }
        if (kProjectionTypeFlatStr.equals(projectionTypeStr)) {
            return Projection.ProjectionType.EQUIRECTANGULAR;
        }
        if (kProjectionTypeStraightStr.equals(projectionTypeStr)) {
            return Projection.ProjectionType.RECTILINEAR;
        }
        return Projection.ProjectionType.MIRROR_BALL;
    }

    private ViewPoint createViewPoint(int id, Vector3 coordinate, double angleOfView, double duration, PRTweenTimingFunction.Function easingType, ViewPoint.AnimationDirection direction, double delay, Context context) {
        // Radius 1 means the coordinate is treated as a point on the unit sphere; the result holds
        // phi in Y and a negated longitude in Z.
        Vector3 sphericalPolarTmp = toSphericalPolarCordinates(coordinate, 1);
        double lambda = 0;
        double phi = 0;
        // Z holds -atan2(z, x), in the range -π to π; this branch undoes the negation and wraps
        // negative longitudes by adding 2π, giving a value from 0 up to, but not including, 2π.
        // Example: x=0, z=-1 gives atan2 = -π/2, Z = π/2, so lambda = 2π - π/2 = 3π/2.
        if (sphericalPolarTmp.getZ() <= 0) {
            lambda = Math.abs(sphericalPolarTmp.getZ());
        } else {
            lambda = (2 * Math.PI) - sphericalPolarTmp.getZ();
        }
        // asin gives phi between -π/2 and π/2; values at or below zero are shifted by 2π. Example:
        // y=0.5 gives π/6 unchanged, y=-0.5 gives 11π/6, and y=0 gives 2π rather than 0.
        if (sphericalPolarTmp.getY() <= 0) {
            phi = (2 * Math.PI) + sphericalPolarTmp.getY();
        } else {
            phi = sphericalPolarTmp.getY();
        }
        Vector2 viewPointPosition = new Vector2(lambda, phi);

        // 視点を生成
        Log.d(TAG, String.format("create ViewPoint lambda:%f phi:%f angleOfView:%f", viewPointPosition.x, viewPointPosition.y, angleOfView));
        return new ViewPoint(id, viewPointPosition, angleOfView, duration, easingType, direction, delay,  context);
    }

    private Vector3 toSphericalPolarCordinates(Vector3 cartesianCoordinate, double radius) {
        // If the Y coordinate lies outside -radius to radius, asin returns NaN, and that NaN goes
        // through createViewPoint into the ViewPoint.
        double phi = Math.asin(cartesianCoordinate.getY() / radius);
        // atan2 takes z before x, so the angle is measured in the x-z plane from the +x axis, and
        // the minus sign reverses its direction.
        double lambda = -Math.atan2(cartesianCoordinate.getZ(), cartesianCoordinate.getX());
        return new Vector3(radius, phi, lambda);  // xyz = radius, phi, lambda
    }

    private Vector3 parseCoordinate(xmlValue x, xmlValue y, xmlValue z) {
        return new Vector3(x.getDoubleValue(), y.getDoubleValue(), z.getDoubleValue());
    }

    /**
     * Only the three quad names are mapped; every other string, including "linear", the other
     * easing names and an absent key, gives the linear function.
     */
    private PRTweenTimingFunction.Function parseEasingType(String easingType) {
        PRTweenTimingFunction.Function result = PRTweenTimingFunction.Function.PRTweenTimingFunctionLinear;
        if (kEasingFunctionQuadOutStr.equals(easingType)) {
            result = PRTweenTimingFunction.Function.PRTweenTimingFunctionQuadOut;
        } else if (kEasingFunctionQuadInStr.equals(easingType)) {
            result = PRTweenTimingFunction.Function.PRTweenTimingFunctionQuadIn;
        } else if (kEasingFunctionQuadInOutStr.equals(easingType)) {
            result = PRTweenTimingFunction.Function.PRTweenTimingFunctionQuadInOut;
        }
        return result;
    }

    /**
     * A negative index passes this check and makes List.get throw IndexOutOfBoundsException; an
     * index at or past the end returns null instead.
     */
    public AnimationInfo getPresetAnimation(int index) {
        if (index >= presetAnimations.size()) {
            return null;
        }
        return presetAnimations.get(index);
    }

    // xmlのtree構造を作る部品
    abstract class xmlBase {
        public String key;
        public WeakReference<xmlBase> parent;
        public abstract void addChild(xmlBase value);
        /**
         * Returns null for the outer root, which no container ever adopts.
         */
        public xmlBase getParent() {
            if (parent == null) return null;
            return parent.get();
        }
    }

    class xmlArray extends xmlBase{
        public List<xmlBase> array = new ArrayList<>();
        @Override
        public void addChild(xmlBase value) {
            value.parent = new WeakReference<xmlBase>(this);
            array.add(value);
        }

    }
    class xmlDictionary extends xmlBase{
        /**
         * LinkedHashMap keeps the file's key order; a repeated key replaces the earlier node but
         * keeps the earlier key's position.
         */
        public Map<String, xmlBase> dictionary = new LinkedHashMap<>();
        @Override
        public void addChild(xmlBase value) {
            value.parent = new WeakReference<xmlBase>(this);
            dictionary.put(value.key, value);
        }

        /**
         * An absent key gives "", while a present value element with no text gives null; a key
         * that names an array or dict throws ClassCastException.
         */
        public String getValue(String key) {
            xmlValue x = (xmlValue) dictionary.get(key);
            if (x == null) return "";
            return x.value;
        }
        /**
         * Both absent and empty values read as 0; text that is not a number throws
         * NumberFormatException from Double.parseDouble.
         */
        public double getDoubleValue(String key) {
            String value = getValue(key);
            if (value == null || value.isEmpty()) return 0;
            return Double.parseDouble(value);
        }
        public int getIntValue(String key) {
            String value = getValue(key);
            if (value == null || value.isEmpty()) return 0;
            return Integer.parseInt(value);
        }
    }
    class xmlValue extends xmlBase {
        public String value;
        @Override
        public void addChild(xmlBase value) {}

        /**
         * Unlike the dictionary helpers, these have no default: a null value or non-numeric text
         * makes the parse call throw.
         */
        public int getIntValue() {
            return Integer.parseInt(value);
        }
        public double getDoubleValue() {
            return Double.parseDouble(value);
        }
    }

    enum AnimationInfoSaveErrorType {
        kErrorTypeInvalidFormat,
        kErrrorTypeNotFound,
        kErrorTypeTerminate
    }
}

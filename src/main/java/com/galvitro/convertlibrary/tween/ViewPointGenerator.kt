/*
 * Reads a property-list asset into a tree of array, dictionary and value nodes, then turns each
 * animation entry into a list of view points with camera angle and timing data, kept in memory for
 * lookup by index. All parsing runs once, from the constructor: parseXml builds the tree with a
 * pull parser, moving a "current parent" pointer down and back up through weak parent links.
 * parseAnimationInfoList then walks that tree, expecting the root's first child to be the array of
 * animation dictionaries. createViewPoint maps each Cartesian coordinate to a longitude and
 * latitude pair and uses the centre of the display's real size.
 */
package com.galvitro.convertlibrary.tween

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

import androidx.core.content.ContextCompat

import com.galvitro.convertlibrary.tween.values.AnimationData
import com.galvitro.convertlibrary.tween.values.AnimationDirection
import com.galvitro.convertlibrary.tween.values.AnimationInfo
import com.galvitro.convertlibrary.tween.values.CameraAngle
import com.galvitro.convertlibrary.tween.values.ProjectionType
import com.galvitro.convertlibrary.tween.values.TimingFunction
import com.galvitro.mathlibrary.math.Vector2
import com.galvitro.mathlibrary.math.Vector3

import java.io.IOException
import java.lang.ref.WeakReference

import kotlin.math.asin
import kotlin.math.atan2

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

import timber.log.Timber

@Suppress("UNCHECKED_CAST")
class ViewPointGenerator(context: Context) {

    /**
     * Filled once by init, in the same order as the asset's entries; it stays empty if the asset
     * cannot be opened.
     */
    private val presetAnimationList = mutableListOf<AnimationInfo>()

    init {
        parseXml(context)?.also {
            parseAnimationInfoList(it, context)
        }
    }

    /**
     * Any index at or past the end yields null, so an empty list returns null for every index; a
     * negative index still throws.
     */
    fun getPresetAnimation(index: Int): AnimationInfo? {
        return if (index >= presetAnimationList.size) {
            null
        } else {
            presetAnimationList[index]
        }
    }

    private fun parseXml(context: Context): XmlBase? {
        val stream = try {
            context.assets.open(PLIST)
        } catch (e: IOException) {
            Timber.e(e)
            return null
        }
        // A synthetic root holds the top-level elements, so the plist's outer array ends up as
        // root.array[0].
        val root: XmlBase = XmlArray()
        var parent: XmlBase = root

        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val xpp = factory.newPullParser()
            xpp.setInput(stream, "UTF-8")
            // name is the tag whose text is expected next, and value is the most recent key text,
            // which becomes the key of the next node created.
            var name = ""
            var current: XmlBase = parent
            var value = ""

            var eventType = xpp.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_DOCUMENT -> {
                        Timber.d("Start document")
                    }
                    XmlPullParser.START_TAG -> {
                        name = xpp.name
                        // Cleared so a key with no text does not reuse the previous key.
                        if (xpp.name == TAG_KEY) {
                            value = ""
                        }

                        // Containers become the new parent, so following nodes nest inside them
                        // until the matching end tag pops back out.
                        if (xpp.name == TAG_ARRAY) {
                            current = XmlArray()
                            current.key = value
                            parent.addChild(current)
                            parent = current
                        }
                        if (xpp.name == TAG_DICTIONARY) {
                            current = XmlDictionary()
                            current.key = value
                            parent.addChild(current)
                            parent = current
                        }
                        // Leaf nodes are attached but never become the parent; current points at
                        // them so the following TEXT event can fill in their value.
                        if (xpp.name == TAG_STRING || xpp.name == TAG_INTEGER || xpp.name == TAG_REAL) {
                            val v = XmlValue()
                            v.key = value
                            current = v
                            parent.addChild(current)
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (xpp.name == TAG_ARRAY || xpp.name == TAG_DICTIONARY) {
                            // Steps back to the enclosing container through the weak link; an
                            // unmatched end tag makes this throw, which the outer catch logs.
                            parent = parent.parentNode()!!
                        }
                        // Reset so text that follows a closing tag is not taken as key or value
                        // text.
                        name = ""
                    }
                    XmlPullParser.TEXT -> {
                        // Whitespace-only text between tags trims to empty and is ignored.
                        val str = xpp.text.trim { it <= ' ' }
                        if (str.isNotEmpty()) {
                            if (name == TAG_KEY) {
                                value = str
                            }
                            when (name) {
                                TAG_STRING, TAG_INTEGER, TAG_REAL -> {
                                    if (current is XmlValue) current.value = str
                                }
                            }
                        }
                    }
                }
                eventType = xpp.next()
            }
            Timber.d("End document")
        } catch (e: Exception) {
            Timber.e(e)
        }

        return root
    }

    private fun parseAnimationInfoList(container: XmlBase, context: Context) {
        presetAnimationList.clear()
        val animationContainer = container as XmlArray
        val animations = animationContainer.array[0] as XmlArray

        for (animation in animations.array) {
            val viewPointList = mutableListOf<ViewPoint>()
            animation as XmlDictionary
            // A missing or non-array view_points entry throws here, which is not caught.
            val viewPoints = animation.dictionary[INFO_KEY_VIEWPOINTS] as XmlArray

            for (viewPoint in viewPoints.array) {
                viewPoint as XmlDictionary

                // A missing id reads as an empty string and becomes 0.
                val id = viewPoint.getIntValue(INFO_KEY_ID)

                val coordinate = (viewPoint.dictionary[INFO_KEY_COORDINATE] as XmlDictionary)
                val coordinateX = coordinate.getDoubleValue(INFO_KEY_COORDINATE_X)
                val coordinateY = coordinate.getDoubleValue(INFO_KEY_COORDINATE_Y)
                val coordinateZ = coordinate.getDoubleValue(INFO_KEY_COORDINATE_Z)
                val aov = viewPoint.getDoubleValue(INFO_KEY_AOV)
                // getValue returns an empty string for a missing key, so this !! only fails when
                // the value node exists but had no text.
                val direction =
                    AnimationDirection.getFromDirection(viewPoint.getValue(INFO_KEY_DIRECTION)!!)

                val v = createViewPoint(
                    id,
                    Vector3(x = coordinateX, y = coordinateY, z = coordinateZ),
                    aov, viewPoint.getDoubleValue(INFO_KEY_DURATION),
                    TimingFunction.getFromValue(viewPoint.getValue(INFO_KEY_EASING)),
                    direction!!,
                    viewPoint.getDoubleValue(INFO_KEY_DELAY_TIME),
                    context
                )
                viewPointList.add(v)
            }

            // The projection is read once per animation, after all of its view points are built.
            val t = ProjectionType.getFromValue(animation.getValue(INFO_KEY_PROJECTION)!!)
            presetAnimationList.add(AnimationInfo(t, viewPointList))
        }
    }

    private fun createViewPoint(
        id: Int,
        v: Vector3,
        aov: Double,
        duration: Double,
        easing: TimingFunction,
        direction: AnimationDirection,
        delay: Double,
        context: Context
    ): ViewPoint {
        val coordinate = toSphericalPolarCoordinates(v)
        // Longitude is folded into the range 0 to 2π: (0,0,1) gives lon -π/2, so lng is π/2;
        // (0,0,-1) gives lon π/2, so lng is 2π-π/2 = 3π/2.
        var lng = if (coordinate.z <= 0) {
            -coordinate.z
        } else {
            2 * Math.PI - coordinate.z
        }
        // Latitude from asin lies in -π/2..π/2; zero or negative values are shifted by 2π, so y =
        // 0 gives 2π and y = -1 gives 3π/2.
        var lat = if (coordinate.y <= 0) {
            coordinate.y + 2 * Math.PI
        } else {
            coordinate.y
        }

        val tc = Vector2(lng, lat)
        Timber.d("create com.galvitro.convertlibrary.tween.ViewPoint lambda:${tc.x} phi:${tc.y} angleOfView:${aov}")

        // If the window service is unavailable, the point stays at (0,0) and the camera centre is
        // (0,0).
        val point = Point(0, 0)
        try {
            val wm = ContextCompat.getSystemService(context, WindowManager::class.java)
            wm!!.defaultDisplay.getRealSize(point)
        } catch (e: Exception) {
            Timber.e(e)
        }
        val cx = point.x / 2.0
        val cy = point.y / 2.0

        val angle = CameraAngle(cx, cy, aov, tc)
        val animation = AnimationData(duration, direction, easing, delay)
        return ViewPoint(id, angle, animation)
    }

    /**
     * asin assumes |y| ≤ radius; the default radius of 1 expects a unit-length input. The result
     * packs radius, latitude and longitude into x, y and z.
     */
    private fun toSphericalPolarCoordinates(coordinates: Vector3, radius: Double = 1.0): Vector3 {
        val lat = asin(coordinates.y / radius)
        val lon = -atan2(coordinates.z, coordinates.x)
        return Vector3(radius, lat, lon)
    }

    /**
     * Inner classes, so every node keeps a reference to the generator that created it.
     */
    abstract inner class XmlBase {
        var key: String? = null
        /**
         * Parents are held weakly, but children are held strongly by their parent's list or map
         * from the root down, so parent links stay valid while the tree is alive.
         */
        var parent: WeakReference<XmlBase>? = null

        fun parentNode(): XmlBase? {
            return parent?.get()
        }

        abstract fun addChild(child: XmlBase)
    }

    inner class XmlArray : XmlBase() {
        var array = mutableListOf<XmlBase>()

        override fun addChild(child: XmlBase) {
            child.parent = WeakReference(this)
            array.add(child)
        }
    }

    inner class XmlDictionary : XmlBase() {
        var dictionary = mutableMapOf<String?, XmlBase>()

        override fun addChild(child: XmlBase) {
            child.parent = WeakReference(this)
            // A repeated key replaces the earlier child, and a child with a null key is stored
            // under null.
            dictionary[child.key] = child
        }

        fun getValue(key: String): String? {
            // A missing key gives an empty string, while a key that maps to a container throws
            // ClassCastException.
            val value = dictionary[key] as XmlValue? ?: return ""
            return value.value
        }

        fun getDoubleValue(key: String): Double {
            // Missing or empty values become 0.0, but non-numeric text throws
            // NumberFormatException.
            return getValue(key)?.ifEmpty { null }?.toDouble() ?: 0.0
        }

        fun getIntValue(key: String): Int {
            return getValue(key)?.ifEmpty { null }?.toInt() ?: 0
        }
    }

    inner class XmlValue : XmlBase() {
        var value: String? = null

        /**
         * Value nodes are leaves, so any child passed to them is dropped.
         */
        override fun addChild(child: XmlBase) {}
    }

    companion object {
        private var instance: ViewPointGenerator? = null
        /**
         * The first generator built is cached, and later calls return it whatever context they
         * pass.
         */
        fun newInstance(context: Context): ViewPointGenerator {
            if (instance != null) return instance!!
            instance = ViewPointGenerator(context)
            return instance!!
        }

        private const val PLIST = "AnimationsInfo.plist"

        private const val INFO_KEY_VIEWPOINTS = "view_points"
        private const val INFO_KEY_PROJECTION = "projection"
        private const val INFO_KEY_AOV = "angle_of_view"
        private const val INFO_KEY_COORDINATE = "coordinate"
        private const val INFO_KEY_COORDINATE_X = "x"
        private const val INFO_KEY_COORDINATE_Y = "y"
        private const val INFO_KEY_COORDINATE_Z = "z"
        private const val INFO_KEY_DIRECTION = "direction"
        private const val INFO_KEY_DURATION = "duration"
        private const val INFO_KEY_EASING = "easing_type"
        private const val INFO_KEY_DELAY_TIME = "delayTime"
        private const val INFO_KEY_ID = "id"

        private const val TAG_STRING = "string"
        private const val TAG_INTEGER = "integer"
        private const val TAG_REAL = "real"
        private const val TAG_ARRAY = "array"
        private const val TAG_DICTIONARY = "dict"
        private const val TAG_KEY = "key"
    }
}

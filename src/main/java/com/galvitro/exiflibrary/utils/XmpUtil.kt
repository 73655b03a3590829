/*
 * Reads GPano panorama XMP from images into an Xmp object, writes an XMP packet back into a JPEG,
 * turns an Xmp object into XMP text, and works out a heading angle from camera orientation. On the
 * read path, getXmp has Sanselan pull out the raw XMP string and hands it to parse, a pull-parser
 * loop that fills local defaults and then builds the Xmp. On the write path, decodeToString calls
 * createXMPDocument to build a DOM into the shared document field and then serializes that field,
 * so the two steps must run in that order. Its string output can be passed as updateXmp's xmp
 * argument. getHeadingDegrees is separate from the XML code and only does angle math on an
 * OmniInfo.
 */
package com.galvitro.exiflibrary.utils

import com.galvitro.exiflibrary.objects.OmniInfo
import com.galvitro.exiflibrary.objects.Xmp
import com.galvitro.exiflibrary.values.XmpTags
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringReader
import java.io.StringWriter
import java.math.BigDecimal
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerConfigurationException
import javax.xml.transform.TransformerException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import org.apache.sanselan.ImageReadException
import org.apache.sanselan.ImageWriteException
import org.apache.sanselan.Sanselan as Imaging
import org.apache.sanselan.formats.jpeg.xmp.JpegXmpRewriter
import org.w3c.dom.Document
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import timber.log.Timber
import java.io.InputStream

/**
 * Class that performs operations related to XMP.
 */
object XmpUtil {
    /**
     * Created on the first createXMPDocument call and then reused. If the parser configuration
     * fails it stays null, the next call tries again, and no document is built.
     */
    private var documentBuilder: DocumentBuilder? = null
    /**
     * Holds only the most recently built document. decodeToString reads it right after
     * createXMPDocument replaces it, so nothing else may build a document between those two steps.
     */
    private var document: Document? = null

    /**
     * Get Xmp from the received InputStream and file name.
     *
     * @param inputStream
     * Input stream.
     * @param fileName
     * File name
     * @return
     * Xmp object, or null if the image has no XMP
     * @throws IOException
     * In case of problems reading the input
     * @throws ImageReadException
     * If the image could not be read
     * @throws XmlPullParserException
     * If the XMP could not be parsed
     */
    @Throws(IOException::class, ImageReadException::class, XmlPullParserException::class)
    fun getXmp(inputStream: InputStream, fileName: String): Xmp? {
        // If Sanselan returns a null XMP string, the let block is skipped and the result is null
        // with no parsing. Otherwise parse errors such as XmlPullParserException, or
        // NumberFormatException from bad numeric text, pass up to the caller.
        return Imaging.getXmpXml(inputStream, fileName)?.let { parse(it) }
    }

    /**
     * Update XMP contained in InputStream to file and copy it to FileOutputStream
     *
     * @param inputStream
     * Input stream.
     * @param fileOutputStream
     * Output stream.
     * @param xmp
     * Updated XMP
     * @throws IOException
     * In case of problems reading, writing or parsing the file
     * @throws ImageReadException
     * If the image could not be read
     * @throws ImageWriteException
     * In case of problem with XMP
     */
    @Throws(IOException::class, ImageReadException::class, ImageWriteException::class)
    fun updateXmp(inputStream: InputStream, fileOutputStream: FileOutputStream, xmp: String) {
        // The rewriter copies the JPEG from inputStream to fileOutputStream and puts the given XMP
        // string in place of the image's XMP segment. The string is written as given and is not
        // checked against the Xmp model.
        JpegXmpRewriter().updateXmpXml(inputStream, fileOutputStream, xmp)
    }

    /**
     * Convert Xmp object to String and return it.
     *
     * @param xmp
     * Xmp object
     * @param version
     * Software version
     * @return
     * Converted Xmp object as String
     */
    @Throws(TransformerConfigurationException::class)
    fun decodeToString(xmp: Xmp, version: String): String {
        // This must come first because it replaces the shared document field that the transform
        // below reads.
        createXMPDocument(xmp, version)

        val stringWriter = StringWriter()
        // A new Transformer is made on every call rather than kept like the DocumentBuilder.
        val transformer = TransformerFactory.newInstance().newTransformer()
        transformer.setOutputProperty(OutputKeys.INDENT, "yes")
        // The XML declaration is left out, so the output starts with the xpacket processing
        // instruction that createXMPDocument places before the root element.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes")
        try {
            // A transform failure is only logged. The method then returns whatever reached the
            // writer, which can be an empty or partial string.
            transformer.transform(DOMSource(document), StreamResult(stringWriter))
        } catch (e: TransformerException) {
            Timber.e(e)
        }

        return stringWriter.toString()
    }

    /**
     * Get the heading in degrees from the camera orientation, or 0 if the orientation is out of range.
     */
    fun getHeadingDegrees(omniInfo: OmniInfo): Double =
        if (0F <= omniInfo.orientationAngle && omniInfo.orientationAngle < 360F) {
            // The corrected heading is used only when the elevation is in [-90, 90] and the
            // horizontal angle is in [0, 360). For example, orientation 90 with elevation 100
            // skips the correction and returns 90.0. An orientation of 400 returns 0.0 from the
            // outer branch.
            if (-90F <= omniInfo.elevationAngle && omniInfo.elevationAngle <= 90 && 0.0f <= omniInfo.horizontalAngle && omniInfo.horizontalAngle < 360.0f) {
                createGpanoHeadingDegrees(omniInfo)
            } else {
                roundNewScale(omniInfo.orientationAngle)
            }
        } else {
            0.0
        }

    /**
     * Correct the heading by the horizontal angle when the camera points mostly up or down.
     */
    private fun createGpanoHeadingDegrees(omniInfo: OmniInfo): Double {
        // Within ±45 degrees of level, the heading is just the orientation rounded to one decimal.
        // For example, elevation 30 and orientation 12.34 give 12.3.
        if (-45F <= omniInfo.elevationAngle && omniInfo.elevationAngle <= 45F) {
            return roundNewScale(omniInfo.orientationAngle)
        }
        val theta = Math.toRadians(omniInfo.elevationAngle)
        val phi = Math.toRadians(omniInfo.horizontalAngle)
        var gpanoX = 0.0
        var gpanoY = 0.0
        // The boundary values -45 and 45 were already returned above, so exactly one of these two
        // branches runs. Example with elevation 90, horizontal 0 and orientation 0: gpanoX is -0.0
        // and gpanoY is 1, so m is atan2(0.0, -1), which is 180 degrees, and the heading is (180 -
        // 180) rem 360 = 0.0.
        if (omniInfo.elevationAngle < -45F) {
            gpanoX = sin(phi)
            gpanoY = -sin(theta) * cos(phi)
        } else if (omniInfo.elevationAngle > 45F) {
            gpanoX = -sin(phi)
            gpanoY = sin(theta) * cos(phi)
        }
        // atan2 gives m in [-180, 180] degrees. Example with elevation -90, horizontal 90 and
        // orientation 30: gpanoX is 1 and gpanoY is about 0, so m is about -90 and the heading is
        // 180 - (-90 - 30) = 300.0.
        val m = Math.toDegrees(atan2((-gpanoX), (-gpanoY)))
        // 180 - m lies in [0, 360], and the orientation adds [0, 360), so the dividend is never
        // negative. rem therefore keeps the result in [0, 360) before rounding, though rounding
        // can still turn 359.96 into 360.0.
        val gpanoHeadingDeg = (180.0 - (m - omniInfo.orientationAngle)).rem(360.0)
        return roundNewScale(gpanoHeadingDeg)
    }

    private fun roundNewScale(value: Double): Double {
        // BigDecimal(Double) uses the exact binary value of the double, so half-up acts on that
        // value. For example, 0.15 is stored just below 0.15 and rounds to 0.1, not 0.2.
        val bigDecimal = BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP)
        return bigDecimal.toDouble()
    }

    /**
     * Create a document representing Xmp object.
     *
     * @param xmp
     * Xmp object
     * @param version
     * Software version
     */
    private fun createXMPDocument(xmp: Xmp, version: String) {
        // The builder is created lazily here. A ParserConfigurationException is only logged, which
        // leaves the builder null.
        if (documentBuilder == null) {
            try {
                documentBuilder =
                    DocumentBuilderFactory.newInstance().newDocumentBuilder()
            } catch (e: ParserConfigurationException) {
                Timber.e(e)
            }
        }
        // With a null builder, the document becomes null and the apply block below is skipped, so
        // decodeToString has no tree to serialize.
        document = documentBuilder?.newDocument()
        document?.apply {
            // This opening xpacket instruction is added to the document before the root element.
            // The matching end instruction is appended after the whole element tree at the end of
            // this block.
            appendChild(
                createProcessingInstruction(
                    "xpacket",
                    "begin=\"\" id=\"W5M0MpCehiHzreSzNTczkc9d\""
                )
            )
            // The element names are created with their prefixes by the non-namespace-aware
            // createElement. The namespaces are therefore declared as plain xmlns attributes set
            // by hand on each element.
            val xmpMeta = createElement("x:xmpmeta").apply {
                setAttribute("xmlns:x", "adobe:ns:meta/")
                // The caller's version string is written into the xmptk attribute of the root
                // element.
                setAttribute("x:xmptk", "RICOH THETA for Android $version")
            }
            appendChild(xmpMeta)
            val rdfRDF = createElement("rdf:RDF").apply {
                setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
            }
            xmpMeta.appendChild(rdfRDF)
            val rdfDescription =
                createElement("rdf:Description").apply {
                    // An empty rdf:about makes the description refer to the resource that contains
                    // the packet.
                    setAttribute("rdf:about", "")
                    setAttribute(
                        "xmlns:GPano",
                        "http://ns.google.com/photos/1.0/panorama/"
                    )
                }
            rdfRDF.appendChild(rdfDescription)
            val gPanoProjectionType =
                createElement(XmpTags.PROJECTION_TYPE.value).apply {
                    appendChild(createTextNode(xmp.projectionType))
                }
            rdfDescription.appendChild(gPanoProjectionType)
            val gPanoUsePanoramaViewer =
                createElement(XmpTags.USE_PANORAMA_VIEWER.value)
                    .apply {
                        // The Boolean is written as "True" or "False". Kotlin's toBoolean in parse
                        // ignores case, so "True" reads back as true.
                        appendChild(
                            createTextNode(
                                if (xmp.usePanoramaViewer) "True" else "False"
                            )
                        )
                    }
            rdfDescription.appendChild(gPanoUsePanoramaViewer)
            val gPanoCroppedAreaImageWidthPixels =
                createElement(XmpTags.CROPPED_AREA_IMAGE_WIDTH_PIXELS.value)
                    .apply {
                        // Int fields are written with toString. A value such as 5376 reads back
                        // through toInt in parse without loss.
                        appendChild(createTextNode(xmp.croppedAreaImageWidthPixels.toString()))
                    }
            rdfDescription.appendChild(gPanoCroppedAreaImageWidthPixels)
            val gPanoCroppedAreaImageHeightPixels =
                createElement(XmpTags.CROPPED_AREA_IMAGE_HEIGHT_PIXELS.value)
                    .apply {
                        appendChild(createTextNode(xmp.croppedAreaImageHeightPixels.toString()))
                    }
            rdfDescription.appendChild(gPanoCroppedAreaImageHeightPixels)
            val gPanoFullPanoWidthPixels =
                createElement(XmpTags.FULL_PANO_WIDTH_PIXELS.value)
                    .apply { appendChild(createTextNode(xmp.fullPanoWidthPixels.toString())) }
            rdfDescription.appendChild(gPanoFullPanoWidthPixels)
            val gPanoFullPanoHeightPixels =
                createElement(XmpTags.FULL_PANO_HEIGHT_PIXELS.value)
                    .apply { appendChild(createTextNode(xmp.fullPanoHeightPixels.toString())) }
            rdfDescription.appendChild(gPanoFullPanoHeightPixels)
            val gPanoCroppedAreaLeftPixels =
                createElement(XmpTags.CROPPED_AREA_LEFT_PIXELS.value)
                    .apply { appendChild(createTextNode(xmp.croppedAreaLeftPixels.toString())) }
            rdfDescription.appendChild(gPanoCroppedAreaLeftPixels)
            val gPanoCroppedAreaTopPixels =
                createElement(XmpTags.CROPPED_AREA_TOP_PIXELS.value)
                    .apply { appendChild(createTextNode(xmp.croppedAreaTopPixels.toString())) }
            rdfDescription.appendChild(gPanoCroppedAreaTopPixels)
            val gPanoPoseHeadingDegrees =
                createElement(XmpTags.POSE_HEAD_DEGREES.value)
                    .apply { appendChild(createTextNode(xmp.poseHeadingDegrees.toString())) }
            rdfDescription.appendChild(gPanoPoseHeadingDegrees)
            val gpanoPosePitchDegrees =
                createElement(XmpTags.POSE_PITCH_DEGREES.value)
                    .apply { appendChild(createTextNode(xmp.posePitchDegrees.toString())) }
            rdfDescription.appendChild(gpanoPosePitchDegrees)
            val gpanoPoseRollDegrees =
                createElement(XmpTags.POSE_ROLL_DEGREES.value)
                    .apply { appendChild(createTextNode(xmp.poseRollDegrees.toString())) }
            rdfDescription.appendChild(gpanoPoseRollDegrees)
            val gpanoInitialHeadDegrees =
                createElement(XmpTags.INITIAL_HEAD_DEGREES.value)
                    .apply { appendChild(createTextNode(xmp.initialHeadDegrees.toString())) }
            rdfDescription.appendChild(gpanoInitialHeadDegrees)
            val gpanoInitialPitchDegrees =
                createElement(XmpTags.INITIAL_PITCH_DEGREES.value)
                    .apply { appendChild(createTextNode(xmp.initialPitchDegrees.toString())) }
            rdfDescription.appendChild(gpanoInitialPitchDegrees)
            val gpanoInitialRollDegrees =
                createElement(XmpTags.INITIAL_ROLL_DEGREES.value)
                    .apply { appendChild(createTextNode(xmp.initialRollDegrees.toString())) }
            rdfDescription.appendChild(gpanoInitialRollDegrees)
            val gpanoInitialHorizontalFovDegrees =
                createElement(XmpTags.INITIAL_HORIZONTAL_FOV_DEGREES.value)
                    .apply { appendChild(createTextNode(xmp.initialHorizontalFovDegrees.toString())) }
            rdfDescription.appendChild(gpanoInitialHorizontalFovDegrees)
            val gpanoInitialCameraDolly =
                createElement(XmpTags.INITIAL_CAMERA_DOLLY.value)
                    .apply { appendChild(createTextNode(xmp.initialCameraDolly.toString())) }
            rdfDescription.appendChild(gpanoInitialCameraDolly)
            // The closing xpacket instruction is appended at document level after xmpmeta, so it
            // is a sibling of the root element and not inside it.
            appendChild(
                createProcessingInstruction(
                    "xpacket",
                    "end=\"w\""
                )
            )
        }
    }

    /**
     * Parse tags from the received Xmp String and build an Xmp object.
     *
     * @param xmp
     * Xmp String
     * @return Xmp object
     */
    @Throws(IOException::class, XmlPullParserException::class)
    private fun parse(xmp: String): Xmp {
        // The factory is left at its defaults, so namespace processing is off. parser.name then
        // returns the tag name as written, prefix included, and that full name is what
        // getFromValue is matched against.
        val parserFactory = XmlPullParserFactory.newInstance()
        val parser = parserFactory.newPullParser()

        // Feed the XMP string to the parser
        parser.setInput(StringReader(xmp))
        // The parser starts at START_DOCUMENT, and the loop walks every event until END_DOCUMENT.
        var eventType = parser.eventType

        // Currently analyzing tag
        var currentTag: XmpTags

        // Each of the Xmp parameters
        var projectionType = ""
        // These defaults stay in the result for any property that is missing or has an empty
        // element. A property written as an attribute of rdf:Description, rather than as a child
        // element, is never read and also keeps its default.
        var usePanoramaViewer = false
        var croppedAreaImageWidthPixels = 0
        var croppedAreaImageHeightPixels = 0
        var fullPanoWidthPixels = 0
        var fullPanoHeightPixels = 0
        var croppedAreaLeftPixels = 0
        var croppedAreaTopPixels = 0
        var poseHeadingDegrees = 0.0
        var posePitchDegrees = 0.0
        var poseRollDegrees = 0.0
        var initialHeadDegrees = 0.0
        var initialPitchDegrees = 0.0
        var initialRollDegrees = 0.0
        var initialHorizontalFovDegrees = 0.0
        var initialCameraDolly = 0.0

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // The name is null for events other than tags, but it is only used inside the
            // START_TAG branch.
            val tagName = parser.name
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names that XmpTags does not recognize resolve to NONE and are only logged.
                currentTag = XmpTags.getFromValue(tagName)
                when (currentTag) {
                    XmpTags.PROJECTION_TYPE -> {
                        // This reads ahead one event. Only a TEXT event, which has the numeric
                        // value 4, supplies a value. An empty element yields END_TAG instead and
                        // leaves the default. The parser.next() at the bottom of the loop then
                        // moves past the consumed event.
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            projectionType = parser.text // 4 is XmlPullParser#TEXT
                        }
                    }

                    XmpTags.USE_PANORAMA_VIEWER -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            // Any text other than "true", in any letter case, becomes false, and
                            // no error is raised.
                            usePanoramaViewer = parser.text.toBoolean()
                        }
                    }

                    XmpTags.CROPPED_AREA_IMAGE_WIDTH_PIXELS -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            // toInt rejects text such as "5376.0" or text with surrounding spaces.
                            // The NumberFormatException then leaves parse and getXmp, because
                            // nothing catches it.
                            croppedAreaImageWidthPixels = parser.text.toInt()
                        }
                    }

                    XmpTags.CROPPED_AREA_IMAGE_HEIGHT_PIXELS -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            croppedAreaImageHeightPixels = parser.text.toInt()
                        }
                    }

                    XmpTags.FULL_PANO_WIDTH_PIXELS -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            fullPanoWidthPixels = parser.text.toInt()
                        }
                    }

                    XmpTags.FULL_PANO_HEIGHT_PIXELS -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            fullPanoHeightPixels = parser.text.toInt()
                        }
                    }

                    XmpTags.CROPPED_AREA_LEFT_PIXELS -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            croppedAreaLeftPixels = parser.text.toInt()
                        }
                    }

                    XmpTags.CROPPED_AREA_TOP_PIXELS -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            croppedAreaTopPixels = parser.text.toInt()
                        }
                    }

                    XmpTags.POSE_HEAD_DEGREES -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            poseHeadingDegrees = parser.text.toDouble()
                        }
                    }

                    // The order of the when branches does not matter. Each branch only sets its
                    // own local variable, and if a tag appears more than once, the last one read
                    // wins.
                    XmpTags.POSE_ROLL_DEGREES -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            poseRollDegrees = parser.text.toDouble()
                        }
                    }

                    XmpTags.POSE_PITCH_DEGREES -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            posePitchDegrees = parser.text.toDouble()
                        }
                    }

                    XmpTags.INITIAL_HEAD_DEGREES -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            initialHeadDegrees = parser.text.toDouble()
                        }
                    }

                    XmpTags.INITIAL_ROLL_DEGREES -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            initialRollDegrees = parser.text.toDouble()
                        }
                    }

                    XmpTags.INITIAL_PITCH_DEGREES -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            initialPitchDegrees = parser.text.toDouble()
                        }
                    }

                    XmpTags.INITIAL_HORIZONTAL_FOV_DEGREES -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            initialHorizontalFovDegrees = parser.text.toDouble()
                        }
                    }

                    XmpTags.INITIAL_CAMERA_DOLLY -> {
                        val nextEvent = parser.next()
                        if (nextEvent == 4) {
                            initialCameraDolly = parser.text.toDouble()
                        }
                    }

                    XmpTags.NONE -> Timber.i("tag not found")
                }
            }
            // This advances to the next event for every event type, including END_TAG and
            // whitespace TEXT, which the loop ignores.
            eventType = parser.next()
        }

        // The arguments are positional, so their order must match the Xmp constructor's parameter
        // order. Here that order is pose heading, pitch, roll and then initial heading, pitch,
        // roll, not the order of the branches above.
        return Xmp(
            projectionType,
            usePanoramaViewer,
            croppedAreaImageWidthPixels,
            croppedAreaImageHeightPixels,
            fullPanoWidthPixels,
            fullPanoHeightPixels,
            croppedAreaLeftPixels,
            croppedAreaTopPixels,
            poseHeadingDegrees,
            posePitchDegrees,
            poseRollDegrees,
            initialHeadDegrees,
            initialPitchDegrees,
            initialRollDegrees,
            initialHorizontalFovDegrees,
            initialCameraDolly
        )
    }
}

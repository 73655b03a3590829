package com.galvitro.util;

import cn.galvitro.ThetaApplication;
import com.galvitro.entity.Xmp;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds GPano XMP metadata for a panorama image. The field defaults below are not used by
 * sirialize, which reads every value from the Xmp argument.
 */
public class XMPGPanoSirializer {

    /*
     * The full width of the panorama in pixels.
     * This value is the value before the image was cropped.
     */
    private  int widthPixcels = 2048;
    /*
     * The full height of the panorama in pixels.
     * This value is the value before the image was cropped.
     */
    private  int heightPixcels = 1024;
    /*
     * The compass heading, in degrees, that corresponds to the center of the panorama image.
     * The set of acceptable values is any positive or negative number.
     * For example, a value of 180 indicates that the true North heading is the same as
     * the center of the panorama, and a value of 45 indicates that the center of the panorama
     * is oriented to the exact Northeast direction.
     * A negative value can be used to indicate the center of the panorama is oriented
     * with respect to an upcoming North heading;
     * for example, both -180 and 180 indicate the center of the panorama is facing South.
     * If the attribute isn't present, then the center of the panorama is unknown relative to North.
     */
    private Double headingDegrees = null;
    /*
     * The pitch, in degrees, that corresponds to the center of the panorama image.
     * The set of acceptable values is any positive or negative number.
     * For example, a value of -90 indicates that the center of the panorama is pointed 90 degrees
     * directly downwards, towards the ground.
     * The acceptable range of values for this attribute is -90 to 90.
     * Values less than -90 and greater than 90 are invalid and need to be ignored.
     */
    private Double pitchDegrees = null;
    /*
     * The roll, in degrees, that corresponds to the center of the panorama image.
     * The set of acceptable values is any positive or negative number.
     * For example, a value of -15 indicates that the center of the panorama is tilted 15 degrees
     * to the left, compared to the horizon.
     * The acceptable range of values for this attribute is -180 to 180.
     * Values less than -180 and greater than 180 are invalid and need to be ignored.
     */
    private Double rollDegrees = null;

    /**
     * The builder is created lazily and reused between calls. The document is replaced on every
     * call, so instances are not safe to share across threads.
     */
    private DocumentBuilder documentBuilder = null;
    private Document document = null;

    /**
     * Get the XMP data in a format to write.
     *
     * @param xmp Settings including resolution and crop position to create.
     * @return If created XMP data, byte array. if fail to create XMP data, "null".
     */
    public byte[] sirialize(Xmp xmp) {
        createXMP(xmp);
        if (document == null) {
            return null;
        }
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        if (writedata(ba, document)) {
            return ba.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * Builds the GPano XMP document.
     *
     * @param xmp Settings including resolution and crop position to create.
     */
    private void createXMP(Xmp xmp) {
        if (documentBuilder == null) {
            try {
                // If the factory fails, documentBuilder stays null and the next line throws
                // NullPointerException. sirialize's null check on the document does not catch this
                // case.
                documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
        document = documentBuilder.newDocument();

        // The xmpmeta element is the root, with rdf:RDF inside it, and a single rdf:Description
        // inside that which holds every GPano property.
        Element rdf = document.createElement("x:xmpmeta");
        rdf.setAttribute("xmlns:x", "adobe:ns:meta/");
        rdf.setAttribute(
                "x:xmptk", "RICOH THETA for Android " + ThetaApplication.getInstance().getVersionName());
        document.appendChild(rdf);

        Element rdf2 = document.createElement("rdf:RDF");
        rdf2.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        rdf.appendChild(rdf2);

        Element description = document.createElement("rdf:Description");
        // An empty rdf:about means the description applies to the file that contains it.
        description.setAttribute("rdf:about", "");
        description.setAttribute("xmlns:GPano", "http://ns.google.com/photos/1.0/panorama/");
        rdf2.appendChild(description);

        Element element = document.createElement("GPano:ProjectionType");
        String projectionType;
        if (xmp.getProjectionType() != null) {
            projectionType =  xmp.getProjectionType().getValue();
        } else {
            // When no projection type is given, equirectangular is assumed.
            projectionType = Xmp.ProjectionType.EQUIRECTANGULAR.getValue();
        }
        element.appendChild(document.createTextNode(projectionType));
        description.appendChild(element);

        element = document.createElement("GPano:UsePanoramaViewer");
        // GPano expects the capitalized strings "True" and "False".
        String usePanoramaViewer = xmp.getUsePanoramaViewer() ? "True" : "False";
        element.appendChild(document.createTextNode(usePanoramaViewer));
        description.appendChild(element);

        element = document.createElement("GPano:CroppedAreaImageWidthPixels");
        element.appendChild(document.createTextNode(Integer.toString(xmp.getImageWidthPixcels())));
        description.appendChild(element);

        // Crop the image height.
        element = document.createElement("GPano:CroppedAreaImageHeightPixels");
        element.appendChild(document.createTextNode(Integer.toString(xmp.getImageHeightPixcels())));
        description.appendChild(element);

        // The whole size width.
        element = document.createElement("GPano:FullPanoWidthPixels");
        element.appendChild(document.createTextNode(Integer.toString(xmp.getFullWidthPixcels())));
        description.appendChild(element);

        // Full size height.
        element = document.createElement("GPano:FullPanoHeightPixels");
        element.appendChild(document.createTextNode(Integer.toString(xmp.getFullHeightPixcels())));
        description.appendChild(element);

        // Cropping x start position
        element = document.createElement("GPano:CroppedAreaLeftPixels");
        // The left and top offsets place the cropped area inside the full panorama. For example, a
        // 2048x1024 full image with a left offset of 0 and a top offset of 0 means no cropping.
        element.appendChild(document.createTextNode(String.valueOf(xmp.getCroppedAreaLeftPixels())));
        description.appendChild(element);

        // Cropping y start position
        element = document.createElement("GPano:CroppedAreaTopPixels");
        element.appendChild(document.createTextNode(String.valueOf(xmp.getCroppedAreaTopPixels())));
        description.appendChild(element);

        // Pose and initial-view values are written only when set. A missing heading means the
        // orientation relative to North is unknown. Range checks are not applied here.
        if (xmp.getHeadingDegrees() != null) {
            element = document.createElement("GPano:PoseHeadingDegrees");
            element.appendChild(document.createTextNode(Double.toString(xmp.getHeadingDegrees())));
            description.appendChild(element);
        }

        if (xmp.getPitchDegrees() != null) {
            element = document.createElement("GPano:PosePitchDegrees");
            element.appendChild(document.createTextNode(Double.toString(xmp.getPitchDegrees())));
            description.appendChild(element);
        }

        if (xmp.getRollDegrees() != null) {
            element = document.createElement("GPano:PoseRollDegrees");
            element.appendChild(document.createTextNode(Double.toString(xmp.getRollDegrees())));
            description.appendChild(element);
        }

        if (xmp.getInitialHeadingDegrees() != null) {
            element = document.createElement("GPano:InitialViewHeadingDegrees");
            element.appendChild(document.createTextNode(Double.toString(xmp.getInitialHeadingDegrees())));
            description.appendChild(element);
        }

        if (xmp.getInitialPitchDegrees() != null) {
            element = document.createElement("GPano:InitialViewPitchDegrees");
            element.appendChild(document.createTextNode(Double.toString(xmp.getInitialPitchDegrees())));
            description.appendChild(element);
        }

        if (xmp.getInitialRollDegrees() != null) {
            element = document.createElement("GPano:InitialViewRollDegrees");
            element.appendChild(document.createTextNode(Double.toString(xmp.getInitialRollDegrees())));
            description.appendChild(element);
        }

        if (xmp.getInitialFOVDegrees() != null) {
            element = document.createElement("GPano:InitialHorizontalFOVDegrees");
            element.appendChild(document.createTextNode(Double.toString(xmp.getInitialFOVDegrees())));
            description.appendChild(element);
        }

        if (xmp.getInitialDolly() != null) {
            element = document.createElement("GPano:InitialCameraDolly");
            element.appendChild(document.createTextNode(Double.toString(xmp.getInitialDolly())));
            description.appendChild(element);
        }
    }


    /**
     * write xml data for xpm.
     *
     * @param outputStream output object
     * @param document Structural information of xml.(w3c.dom)
     * @return successful.
     */
    private boolean writedata(OutputStream outputStream, Document document) {
        Transformer transformer;

        try {
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            return false;
        }

        // add ln
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        try {
            transformer.transform(new DOMSource(document), new StreamResult(outputStream));
        } catch (TransformerException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}

/*
 * Builds an XMP packet that marks an image as a GPano panorama and returns it as indented XML
 * bytes. Each public sirialize overload calls its matching createXMP, which fills the shared
 * document field with an x:xmpmeta, rdf:RDF and rdf:Description tree. sirialize then hands that
 * document to writedata, which copies it through an identity Transformer into a byte buffer.
 * sirialize(String) reads sizes and pose angles from this object's own fields, so the setters must
 * be called before it. The Xmp overload reads every value from the passed settings and leaves
 * those fields untouched. The DocumentBuilder is created on first use and reused, while document
 * is replaced on every call.
 */
package com.welnetec.theta.util;

import com.welnetec.theta.entity.Xmp;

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
import org.w3c.dom.Node;

/**
 * The Class XMPGPanoSirializer.
 */
public class XMPGPanoSirializer {

    /** The width pixcels. */
    private int _widthPixcels = 2048;
    
    /** The height pixcels. */
    private int _heightPixcels = 1024;
    
    /** The _heading degrees. */
    private Double _headingDegrees = null;
    
    /** The _pitch degrees. */
    private Double _pitchDegrees = null;
    
    /** The _roll degrees. */
    private Double _rollDegrees = null;
    
    /** The document builder. */
    private DocumentBuilder documentBuilder = null;
    
    /** The document. */
    private Document document = null;

    /**
     * Sirialize.
     *
     * @param appVersion the app version
     * @return the byte[]
     */
    public byte[] sirialize(String appVersion){
        // Rebuilds the document field from the current field values and discards any tree from an
        // earlier call, so setter changes only reach the output if they are made before this call.
        createXMP(appVersion);

        // If there is no document, the caller gets null instead of bytes.
        if (document == null){
            return null;
        }

        // The buffer grows as needed, so the packet size does not have to be known in advance.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // writedata reports failure as false instead of throwing, so both a transformer
        // configuration error and a transform error end in the null below.
        if (writedata(byteArrayOutputStream, document)){
            return byteArrayOutputStream.toByteArray();
        }

        return null;
    }

    /**
     * Creates the xmp.
     *
     * @param appVersion the app version
     */
    private void createXMP(String appVersion) {
        // The builder is made once per instance and reused by both createXMP overloads;
        // newDocument gives a fresh empty tree each time, so no element from the previous packet
        // carries over.
        if (documentBuilder == null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                documentBuilder = factory.newDocumentBuilder();

            } catch (ParserConfigurationException e) {
                e.printStackTrace();

            }
        }

        document = documentBuilder.newDocument();

        // The factory keeps its defaults, so the prefix in names such as x:xmpmeta is simply part
        // of the element name. The namespace bindings are added as ordinary xmlns attributes, and
        // the serializer writes both exactly as given.
        Element rootElement = document.createElement("x:xmpmeta");
        rootElement.setAttribute("xmlns:x", "adobe:ns:meta/");
        // The toolkit text is the fixed prefix followed by appVersion; for example, version 1.2
        // gives THETA+ for Android 1.2. A null appVersion is appended as the word null by string
        // concatenation.
        rootElement.setAttribute("x:xmptk", "THETA+ for Android " + appVersion);
        document.appendChild(rootElement);

        Element rdfElement = document.createElement("rdf:RDF");
        rdfElement.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        rootElement.appendChild(rdfElement);

        Element descriptionElement = document.createElement("rdf:Description");
        // This overload writes the attribute as plain about, without the rdf prefix used by the
        // Xmp overload.
        descriptionElement.setAttribute("about", "");
        descriptionElement.setAttribute("xmlns:GPano", "http://ns.google.com/photos/1.0/panorama/");
        // The RPano namespace is declared only here, because only this overload writes an RPano
        // element.
        descriptionElement.setAttribute("xmlns:RPano", "http://ns.ricoh.com/photos/1.0/panorama/");
        rdfElement.appendChild(descriptionElement);

        // Children are appended in source order, and that order becomes the element order in the
        // serialized packet.
        Element gPanoProjectionTypeElement = document.createElement("GPano:ProjectionType");
        Node projectionTypeNode = document.createTextNode("equirectangular");
        gPanoProjectionTypeElement.appendChild(projectionTypeNode);
        descriptionElement.appendChild(gPanoProjectionTypeElement);

        Element gPanoUsePanoramaViewerElement = document.createElement("GPano:UsePanoramaViewer");
        Node usePanoramaViewerNode = document.createTextNode("True");
        gPanoUsePanoramaViewerElement.appendChild(usePanoramaViewerNode);
        descriptionElement.appendChild(gPanoUsePanoramaViewerElement);

        // Fixed value, and the only element in this tree outside the GPano namespace.
        Element rPanoInitialViewProjectionTypeElement = document.createElement("RPano:InitialViewProjectionType");
        Node initialViewProjectionTypeNode = document.createTextNode("mirror-ball");
        rPanoInitialViewProjectionTypeElement.appendChild(initialViewProjectionTypeNode);
        descriptionElement.appendChild(rPanoInitialViewProjectionTypeElement);

        // Cropped width and full width both come from _widthPixcels, and the two heights both come
        // from _heightPixcels, so the cropped area always equals the whole panorama. With the
        // defaults, both width elements read 2048 and both height elements read 1024.
        Element gPanoCroppedAreaImageWidthPixelsElement = document.createElement("GPano:CroppedAreaImageWidthPixels");
        Node croppedAreaImageWidthPixelsNode = document.createTextNode(Integer.toString(_widthPixcels));
        gPanoCroppedAreaImageWidthPixelsElement.appendChild(croppedAreaImageWidthPixelsNode);
        descriptionElement.appendChild(gPanoCroppedAreaImageWidthPixelsElement);

        Element gPanoCroppedAreaImageHeightPixelsElement = document.createElement("GPano:CroppedAreaImageHeightPixels");
        Node croppedAreaImageHeightPixelsNode = document.createTextNode(Integer.toString(_heightPixcels));
        gPanoCroppedAreaImageHeightPixelsElement.appendChild(croppedAreaImageHeightPixelsNode);
        descriptionElement.appendChild(gPanoCroppedAreaImageHeightPixelsElement);

        Element gPanoFullPanoWidthPixelsElement = document.createElement("GPano:FullPanoWidthPixels");
        Node fullPanoWidthPixelsNode = document.createTextNode(Integer.toString(_widthPixcels));
        gPanoFullPanoWidthPixelsElement.appendChild(fullPanoWidthPixelsNode);
        descriptionElement.appendChild(gPanoFullPanoWidthPixelsElement);

        Element gPanoFullPanoHeightPixelsElement = document.createElement("GPano:FullPanoHeightPixels");
        Node fullPanoHeightPixelsNode = document.createTextNode(Integer.toString(_heightPixcels));
        gPanoFullPanoHeightPixelsElement.appendChild(fullPanoHeightPixelsNode);
        descriptionElement.appendChild(gPanoFullPanoHeightPixelsElement);

        // Both offsets are fixed at zero, which matches a cropped area that equals the full
        // panorama.
        Element gPanoCroppedAreaLeftPixelsElement = document.createElement("GPano:CroppedAreaLeftPixels");
        Node croppedAreaLeftPixelsNode = document.createTextNode("0");
        gPanoCroppedAreaLeftPixelsElement.appendChild(croppedAreaLeftPixelsNode);
        descriptionElement.appendChild(gPanoCroppedAreaLeftPixelsElement);

        Element gPanoCroppedAreaTopPixelsElement = document.createElement("GPano:CroppedAreaTopPixels");
        Node croppedAreaTopPixelsNode = document.createTextNode("0");
        gPanoCroppedAreaTopPixelsElement.appendChild(croppedAreaTopPixelsNode);
        descriptionElement.appendChild(gPanoCroppedAreaTopPixelsElement);

        // Each pose angle is optional. A null field leaves its element out entirely instead of
        // writing an empty or zero value.
        if( _headingDegrees != null ) {
            Element gPanoHeadingDegreesElement = document.createElement("GPano:PoseHeadingDegrees");
            // Double.toString decides the text: 90 becomes 90.0, and very small magnitudes such as
            // 0.0001 switch to the form 1.0E-4.
            Node headingDegreesNode = document.createTextNode(Double.toString(_headingDegrees));
            gPanoHeadingDegreesElement.appendChild(headingDegreesNode);
            descriptionElement.appendChild(gPanoHeadingDegreesElement);
        }

        if( _pitchDegrees != null ) {
            Element gPanoPitchDegreesElement = document.createElement("GPano:PosePitchDegrees");
            Node pitchDegreesNode = document.createTextNode(Double.toString(_pitchDegrees));
            gPanoPitchDegreesElement.appendChild(pitchDegreesNode);
            descriptionElement.appendChild(gPanoPitchDegreesElement);
        }

        if( _rollDegrees != null ) {
            Element gPanoRollDegreesElement = document.createElement("GPano:PoseRollDegrees");
            Node rollDegreesNode = document.createTextNode(Double.toString(_rollDegrees));
            gPanoRollDegreesElement.appendChild(rollDegreesNode);
            descriptionElement.appendChild(gPanoRollDegreesElement);
        }
    }

    /**
     * Writedata.
     *
     * @param outputStream the output stream
     * @param document the document
     * @return true, if successful
     */
    private boolean writedata(OutputStream outputStream, Document document) {

        // A new factory and transformer are made on each call, so no output settings are kept
        // between packets.
        TransformerFactory transformerFactory = null;
        Transformer transformer = null;

        try {
            transformerFactory = TransformerFactory.newInstance();
            // newTransformer with no stylesheet gives an identity transform, which copies the DOM
            // to the stream unchanged apart from the output properties set below.
            transformer = transformerFactory.newTransformer();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            return false;
        }

        // The packet has no XML declaration line, so the bytes begin directly with the x:xmpmeta
        // start tag.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        // Indenting adds line breaks and whitespace between elements; the exact indent width
        // depends on the transformer implementation.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");

        try{
            // Writes straight into the caller's stream. After a TransformerException, part of the
            // output may already be in the buffer, but sirialize then drops the buffer by
            // returning null.
            transformer.transform(new DOMSource(document), new StreamResult(outputStream));
        } catch (TransformerException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Gets the width pixcels.
     *
     * @return the width pixcels
     */
    public int getWidthPixcels() {
        return _widthPixcels;
    }

    /**
     * Sets the width pixcels.
     *
     * @param widthPixcels the new width pixcels
     */
    public void setWidthPixcels(int widthPixcels) {
        // Read by sirialize(String) for both CroppedAreaImageWidthPixels and FullPanoWidthPixels;
        // the Xmp overload ignores it. There is no range check, so zero or negative values are
        // written as they are.
        this._widthPixcels = widthPixcels;
    }

    /**
     * Gets the height pixcels.
     *
     * @return the height pixcels
     */
    public int getHeightPixcels() {
        return _heightPixcels;
    }

    /**
     * Sets the height pixcels.
     *
     * @param heightPixcels the new height pixcels
     */
    public void setHeightPixcels(int heightPixcels) {
        // Does the same for the two height elements, and takes effect on the next
        // sirialize(String) call.
        this._heightPixcels = heightPixcels;
    }

    /**
     * Gets the heading degrees.
     *
     * @return the heading degrees
     */
    public Double getHeadingDegrees() {
        return _headingDegrees;
    }

    /**
     * Sets the heading degrees.
     *
     * @param headingDegrees the new heading degrees
     */
    public void setHeadingDegrees(Double headingDegrees) {
        // Passing null leaves PoseHeadingDegrees out of the next packet built by
        // sirialize(String).
        this._headingDegrees = headingDegrees;
    }

    /**
     * Gets the pitch degrees.
     *
     * @return the pitch degrees
     */
    public Double getPitchDegrees() {
        return _pitchDegrees;
    }

    /**
     * Sets the pitch degrees.
     *
     * @param pitchDegrees the new pitch degrees
     */
    public void setPitchDegrees(Double pitchDegrees) {
        // Null leaves PosePitchDegrees out; any other value is written unchanged, with no check on
        // its range.
        this._pitchDegrees = pitchDegrees;
    }

    /**
     * Gets the roll degrees.
     *
     * @return the roll degrees
     */
    public Double getRollDegrees() {
        return _rollDegrees;
    }

    /**
     * Sets the roll degrees.
     *
     * @param rollDegrees the new roll degrees
     */
    public void setRollDegrees(Double rollDegrees) {
        // Null leaves PoseRollDegrees out; any other value is written unchanged, with no check on
        // its range.
        this._rollDegrees = rollDegrees;
    }

    /**
     * Sirialize.
     *
     * @param xmpSettings the xmp settings
     * @param appVersion the app version
     * @return the byte[]
     */
    public byte[] sirialize(Xmp xmpSettings, String appVersion) {
        // Follows the same flow as the other overload, but every value comes from xmpSettings. The
        // width, height and pose fields of this object are neither read nor changed, although the
        // document field is still overwritten.
        createXMP(xmpSettings, appVersion);

        if (document == null) {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        if (writedata(byteArrayOutputStream, document)) {
            return byteArrayOutputStream.toByteArray();
        }

        return null;
    }

    /**
     * Creates the xmp.
     *
     * @param xmpSettings the xmp settings
     * @param appVersion the app version
     */
    private void createXMP(Xmp xmpSettings, String appVersion) {
        if (documentBuilder == null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                documentBuilder = factory.newDocumentBuilder();

            } catch (ParserConfigurationException e) {
                e.printStackTrace();

            }
        }

        // Shares the cached builder with the other overload, so whichever overload runs first
        // creates it.
        document = documentBuilder.newDocument();

        Element rootElement = document.createElement("x:xmpmeta");
        rootElement.setAttribute("xmlns:x", "adobe:ns:meta/");
        // Puts a different fixed prefix from the other overload's in front of appVersion.
        rootElement.setAttribute("x:xmptk", "RICOH THETA for Android " + appVersion);
        document.appendChild(rootElement);

        Element rdfElement = document.createElement("rdf:RDF");
        rdfElement.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        rootElement.appendChild(rdfElement);

        Element descriptionElement = document.createElement("rdf:Description");
        // Here the attribute carries the rdf prefix, and only the GPano namespace is declared
        // because no RPano element follows.
        descriptionElement.setAttribute("rdf:about", "");
        descriptionElement.setAttribute("xmlns:GPano", "http://ns.google.com/photos/1.0/panorama/");
        rdfElement.appendChild(descriptionElement);

        Element gPanoProjectionTypeElement = document.createElement("GPano:ProjectionType");
        // A null projection type falls back to the value of the EQUIRECTANGULAR constant, so a
        // ProjectionType element is written on every call.
        String projectionTypeValue = xmpSettings.getProjectionType() != null ? xmpSettings.getProjectionType().getValue() : Xmp.ProjectionType.EQUIRECTANGULAR.getValue();
        Node projectionTypeNode = document.createTextNode(projectionTypeValue);
        gPanoProjectionTypeElement.appendChild(projectionTypeNode);
        descriptionElement.appendChild(gPanoProjectionTypeElement);

        Element gPanoUsePanoramaViewerElement = document.createElement("GPano:UsePanoramaViewer");
        // The flag maps to the text True or False, with the same capitalisation as the other
        // overload.
        String usePanoramaViewerValue = xmpSettings.getUsePanoramaViewer() ? "True" : "False";
        Node usePanoramaViewerNode = document.createTextNode(usePanoramaViewerValue);
        gPanoUsePanoramaViewerElement.appendChild(usePanoramaViewerNode);
        descriptionElement.appendChild(gPanoUsePanoramaViewerElement);

        // Unlike the other overload, the cropped size and the full size come from separate
        // getters, so a cropped area smaller than the full panorama can be described. For example,
        // a 2048 by 512 image in a 2048 by 1024 panorama with top offset 256 leaves 256 rows above
        // and 256 below.
        Element gPanoCroppedAreaImageWidthPixelsElement = document.createElement("GPano:CroppedAreaImageWidthPixels");
        Node croppedAreaImageWidthPixelsNode = document.createTextNode(Integer.toString(xmpSettings.getImageWidthPixcels()));
        gPanoCroppedAreaImageWidthPixelsElement.appendChild(croppedAreaImageWidthPixelsNode);
        descriptionElement.appendChild(gPanoCroppedAreaImageWidthPixelsElement);

        Element gPanoCroppedAreaImageHeightPixelsElement = document.createElement("GPano:CroppedAreaImageHeightPixels");
        Node croppedAreaImageHeightPixelsNode = document.createTextNode(Integer.toString(xmpSettings.getImageHeightPixcels()));
        gPanoCroppedAreaImageHeightPixelsElement.appendChild(croppedAreaImageHeightPixelsNode);
        descriptionElement.appendChild(gPanoCroppedAreaImageHeightPixelsElement);

        Element gPanoFullPanoWidthPixelsElement = document.createElement("GPano:FullPanoWidthPixels");
        Node fullPanoWidthPixelsNode = document.createTextNode(Integer.toString(xmpSettings.getFullWidthPixcels()));
        gPanoFullPanoWidthPixelsElement.appendChild(fullPanoWidthPixelsNode);
        descriptionElement.appendChild(gPanoFullPanoWidthPixelsElement);

        Element gPanoFullPanoHeightPixelsElement = document.createElement("GPano:FullPanoHeightPixels");
        Node fullPanoHeightPixelsNode = document.createTextNode(Integer.toString(xmpSettings.getFullHeightPixcels()));
        gPanoFullPanoHeightPixelsElement.appendChild(fullPanoHeightPixelsNode);
        descriptionElement.appendChild(gPanoFullPanoHeightPixelsElement);

        Element gPanoCroppedAreaLeftPixelsElement = document.createElement("GPano:CroppedAreaLeftPixels");
        // String.valueOf is used for the offsets, so whatever type the getter returns is written
        // in its default text form.
        Node croppedAreaLeftPixelsNode = document.createTextNode(String.valueOf(xmpSettings.getCroppedAreaLeftPixels()));
        gPanoCroppedAreaLeftPixelsElement.appendChild(croppedAreaLeftPixelsNode);
        descriptionElement.appendChild(gPanoCroppedAreaLeftPixelsElement);

        Element gPanoCroppedAreaTopPixelsElement = document.createElement("GPano:CroppedAreaTopPixels");
        Node croppedAreaTopPixelsNode = document.createTextNode(String.valueOf(xmpSettings.getCroppedAreaTopPixels()));
        gPanoCroppedAreaTopPixelsElement.appendChild(croppedAreaTopPixelsNode);
        descriptionElement.appendChild(gPanoCroppedAreaTopPixelsElement);

        // Pose angles follow the same rule as in the other overload: each element is written only
        // when its getter returns a non-null value, and Double.toString sets its text.
        if( xmpSettings.getHeadingDegrees() != null ) {
            Element gPanoHeadingDegreesElement = document.createElement("GPano:PoseHeadingDegrees");
            Node headingDegreesNode = document.createTextNode(Double.toString(xmpSettings.getHeadingDegrees()));
            gPanoHeadingDegreesElement.appendChild(headingDegreesNode);
            descriptionElement.appendChild(gPanoHeadingDegreesElement);
        }

        if( xmpSettings.getPitchDegrees() != null ) {
            Element gPanoPitchDegreesElement = document.createElement("GPano:PosePitchDegrees");
            Node pitchDegreesNode = document.createTextNode(Double.toString(xmpSettings.getPitchDegrees()));
            gPanoPitchDegreesElement.appendChild(pitchDegreesNode);
            descriptionElement.appendChild(gPanoPitchDegreesElement);
        }

        if( xmpSettings.getRollDegrees() != null ) {
            Element gPanoRollDegreesElement = document.createElement("GPano:PoseRollDegrees");
            Node rollDegreesNode = document.createTextNode(Double.toString(xmpSettings.getRollDegrees()));
            gPanoRollDegreesElement.appendChild(rollDegreesNode);
            descriptionElement.appendChild(gPanoRollDegreesElement);
        }

        // The initial view angles are also optional and independent of the pose angles. Any subset
        // of them may appear, always in the order heading, pitch, roll.
        if( xmpSettings.getInitialHeadingDegrees() != null ) {
            Element gPanoInitialHeadingDegreesElement = document.createElement("GPano:InitialViewHeadingDegrees");
            Node initialHeadingDegreesNode = document.createTextNode(Double.toString(xmpSettings.getInitialHeadingDegrees()));
            gPanoInitialHeadingDegreesElement.appendChild(initialHeadingDegreesNode);
            descriptionElement.appendChild(gPanoInitialHeadingDegreesElement);
        }

        if( xmpSettings.getInitialPitchDegrees() != null ) {
            Element gPanoInitialPitchDegreesElement = document.createElement("GPano:InitialViewPitchDegrees");
            Node initialPitchDegreesNode = document.createTextNode(Double.toString(xmpSettings.getInitialPitchDegrees()));
            gPanoInitialPitchDegreesElement.appendChild(initialPitchDegreesNode);
            descriptionElement.appendChild(gPanoInitialPitchDegreesElement);
        }

        if( xmpSettings.getInitialRollDegrees() != null ) {
            Element gPanoInitialRollDegreesElement = document.createElement("GPano:InitialViewRollDegrees");
            Node initialRollDegreesNode = document.createTextNode(Double.toString(xmpSettings.getInitialRollDegrees()));
            gPanoInitialRollDegreesElement.appendChild(initialRollDegreesNode);
            descriptionElement.appendChild(gPanoInitialRollDegreesElement);
        }

        // Field of view and dolly are the last optional elements. When every optional getter
        // returns null, the description ends after CroppedAreaTopPixels.
        if( xmpSettings.getInitialFOVDegrees() != null ) {
            Element gPanoInitialFOVDegreesElement = document.createElement("GPano:InitialHorizontalFOVDegrees");
            Node initialFOVDegreesNode = document.createTextNode(Double.toString(xmpSettings.getInitialFOVDegrees()));
            gPanoInitialFOVDegreesElement.appendChild(initialFOVDegreesNode);
            descriptionElement.appendChild(gPanoInitialFOVDegreesElement);
        }

        if( xmpSettings.getInitialDolly() != null ) {
            Element gPanoInitialDollyElement = document.createElement("GPano:InitialCameraDolly");
            Node initialDollyNode = document.createTextNode(Double.toString(xmpSettings.getInitialDolly()));
            gPanoInitialDollyElement.appendChild(initialDollyNode);
            descriptionElement.appendChild(gPanoInitialDollyElement);
        }

    }
}

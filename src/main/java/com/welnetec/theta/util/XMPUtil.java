package com.welnetec.theta.util;

import com.galvitro.exiflibrary.objects.Xmp;
import com.galvitro.exiflibrary.utils.XmpUtil;
import com.galvitro.thetaexiflibrary.ExifReadException;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.TransformerConfigurationException;

/**
 * The GPano XMP of a JPEG file: read it, change it and write it back into a file.
 */
public class XMPUtil {

    private final Xmp xmp;

    /**
     * @throws ExifReadException when the file has no XMP or it can't be parsed
     */
    public XMPUtil(File file) throws IOException, ExifReadException {
        InputStream in = new FileInputStream(file);
        try {
            xmp = XmpUtil.INSTANCE.getXmp(in, file.getName());
        } catch (ImageReadException | XmlPullParserException e) {
            throw new ExifReadException(e);
        } finally {
            in.close();
        }
        if (xmp == null) {
            throw new ExifReadException("no XMP in " + file.getName());
        }
    }

    /**
     * Sets the pose pitch and roll to 0 (a level image).
     */
    public void resetPitchAndRoll() {
        xmp.setPosePitchDegrees(0.0);
        xmp.setPoseRollDegrees(0.0);
    }

    /**
     * Writes this XMP into file, in place of the XMP it holds.
     * @param appVersion the software version the XMP names
     */
    public void addXMP(File file, String appVersion) throws IOException, ExifReadException {
        File temp = new File(file.getPath() + ".xmp");
        InputStream in = new FileInputStream(file);
        FileOutputStream out = new FileOutputStream(temp);
        try {
            XmpUtil.INSTANCE.updateXmp(in, out, XmpUtil.INSTANCE.decodeToString(xmp, appVersion));
        } catch (ImageReadException | ImageWriteException | TransformerConfigurationException e) {
            throw new ExifReadException(e);
        } finally {
            in.close();
            out.close();
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot replace " + file);
        }
    }
}

/*
 * Opens the movie with Mpeg4BoxReader and parses the first RMKN box's Exif once in the
 * constructor, so the model, serial and correction are all answered from that parsed segment. The
 * @day box is read again on each getDateTime call. The reader stays open until close, so use
 * try-with-resources.
 */
package com.galvitro.exiflibrary;

import com.galvitro.exiflibrary.exif.Segment;
import com.galvitro.exiflibrary.values.IfdType;
import com.galvitro.exiflibrary.values.Tag;
import com.galvitro.providerlibrary.common.values.VideoTopBottomCorrection;
import com.galvitro.thetaexiflibrary.Mpeg4BoxReader;
import com.galvitro.thetaexiflibrary.Mpeg4ReadException;
import com.galvitro.thetaexiflibrary.entity.BoxType;
import com.galvitro.thetaexiflibrary.entity.Mp4Box;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The camera's metadata of a movie file read by its path: the model, serial number and top/bottom
 * correction from the Exif of the RMKN box, and the date from the @day box, as Box reads them
 * through a content Uri. A movie without an RMKN box has an empty model.
 */
public class Box2 implements AutoCloseable {
    private final Mpeg4BoxReader reader;
    private final Segment rmkn;

    public Box2(String path) throws IOException {
        try {
            // Reader failures surface as IOException, the only checked exception callers must
            // handle.
            reader = new Mpeg4BoxReader(new File(path));
        } catch (Mpeg4ReadException e) {
            throw new IOException(e);
        }
        byte[] rmknData = getData(BoxType.RMKN);
        rmkn = rmknData != null ? Exif.Companion.parserRmkn(ByteBuffer.wrap(rmknData)) : null;
    }

    private byte[] getData(BoxType type) throws IOException {
        List<Mp4Box> boxes = reader.searchBox(type);
        // Only the first box of a type is used; none gives null.
        return boxes.isEmpty() ? null : reader.getData(boxes.get(0));
    }

    public String getModel() {
        // A missing RMKN gives an empty model but a null serial number.
        return rmkn != null ? rmkn.getString(IfdType.PRIMARY, Tag.MODEL) : "";
    }

    public String getSerialNumber() {
        return rmkn != null ? rmkn.getString(IfdType.MAKER_NOTE, Tag.CAMSERIAL) : null;
    }

    public String getDateTime() throws IOException {
        byte[] data = getData(BoxType.ADAY);
        // Decoded with the platform's default charset; no trimming is done.
        return data != null ? new String(data) : null;
    }

    /**
     * A missing zenith tag counts as APPLY; only an explicit 0 disables the correction.
     */
    public VideoTopBottomCorrection getTopBottomCorrection() {
        ByteBuffer zenith = rmkn != null ? rmkn.getTagValue(IfdType.RECEPTOR, Tag.SPHERE_ADJ_ZENITH) : null;
        // Any nonzero value, e.g. 1, keeps APPLY; the short is read at the buffer's current
        // position.
        if (zenith != null && zenith.getShort() == 0) {
            return VideoTopBottomCorrection.DISAPPLY;
        }
        return VideoTopBottomCorrection.APPLY;
    }

    @Override
    public void close() {
        reader.close();
    }
}

/*
 * Loads a JPEG into memory and rewrites the same file: at construction it keeps a full byte
 * snapshot, plus a parse of every marker segment up to and including SOS, plus the bytes after
 * that. copyExifTo opens the destination as a second instance and rebuilds it with this file's
 * APP1 segments in place of its own APP0/APP1. clearMakerNote finds the MakerNote field through
 * ExifReader and rewrites the file from the snapshot with that value zeroed. Both write paths work
 * only from the state read at construction, so they reflect the file as it was then, not later
 * edits.
 */
package com.jalnevo.lib.rexif;

import com.jalnevo.lib.rexif.entity.EntryField;
import com.jalnevo.lib.rexif.entity.JpegImageData;
import com.jalnevo.lib.rexif.entity.JpegMarkerSegment;
import com.jalnevo.lib.rexif.util.DataProcessingUtil;
import com.jalnevo.lib.rexif.util.FieldDataAnalizer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and rewrites the raw marker segments of a jpeg file.
 */
public class RawExifOperator {

    /**
     * The file is both the source read at construction and the target that every write method
     * truncates and overwrites.
     */
    private File file;

    /**
     * Snapshot of the whole file taken at construction; writeZeros rebuilds the file from it, and
     * clearMakerNote checks MakerNote bounds against its length.
     */
    private byte[] rawBytes;

    private List<JpegMarkerSegment> jpegMarkerSegments;
    private JpegImageData jpegImageData;

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public List<JpegMarkerSegment> getJpegMarkerSegments() {
        return jpegMarkerSegments;
    }

    public JpegImageData getJpegImageData() {
        return jpegImageData;
    }

    /**
     * Reads the raw bytes, the marker segments and the image data of a JPEG file.
     *
     * @param file jpeg file
     * @throws ExifReadException if the file does not start with SOI
     */
    public RawExifOperator(File file) throws IOException, ExifReadException {
        this.file = file;
        jpegMarkerSegments = new ArrayList<>();
        jpegImageData = new JpegImageData();
        read();
    }

    /**
     * Writes the APP1 (Exif) segments of this file into the other file, replacing its APP0 and APP1 segments.
     */
    public void copyExifTo(File destinationFile) throws IOException, ExifReadException {
        // Building the destination operator first reads the destination fully into memory, which
        // must happen before its FileOutputStream truncates the file during the write.
        RawExifOperator rawExifOperator = new RawExifOperator(destinationFile);
        rawExifOperator.writeJpegMarkerSegments(jpegMarkerSegments);
    }

    private void read() throws IOException, ExifReadException {
        readRawBytes();
        readJpegMarkerSegmentsAndImageData();
    }

    private void readRawBytes() throws IOException {
        DataInputStream is = null;
        try {
            is = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            rawBytes = new byte[(int) file.length()];
            is.read(rawBytes);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    private void readJpegMarkerSegmentsAndImageData() throws IOException, ExifReadException {
        DataInputStream is = null;
        try {
            is = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            // SOI
            if ('\uffd8' != is.readChar()) {
                throw new ExifReadException("SOI not found.");
            }
            int SOIRead = 1;
            char marker;

            // read segments until SOS
            do {
                // readChar takes two big-endian bytes, so each marker such as 0xFFE1 arrives as a
                // single char.
                marker = is.readChar();
                // The counter starts at 1 for the leading SOI, rises on each further SOI and falls
                // on SOS; the loop ends at SOS or when the counter reaches zero.
                if ('\uffd8' == marker) {
                    SOIRead++;
                } else if ('\uffda' == marker) {
                    SOIRead--;
                }
                // The stored length counts its own two bytes, so a value of 16 leaves 14 data
                // bytes, and a value below 2 cannot be valid.
                char segmentLength = is.readChar();
                if (segmentLength < 2) {
                    throw new ExifReadException("Invalid segment length.");
                }
                byte[] data = new byte[segmentLength - 2];
                is.read(data);
                JpegMarkerSegment segment = new JpegMarkerSegment();
                segment.setMarker(marker);
                segment.setLength(segmentLength);
                segment.setData(data);
                // The SOS segment is added too, so the segment list ends with it and writes place
                // it before the image data.
                jpegMarkerSegments.add(segment);
            }
            while ('\uffda' != marker && SOIRead > 0);

            // The buffer is sized to the whole file, which is more than what remains after the
            // headers, so the count returned by this read becomes the usable size.
            byte[] rest = new byte[(int) file.length()];
            int markedRead = is.read(rest);

            jpegImageData.setData(rest);
            jpegImageData.setSize(markedRead);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    private void writeJpegMarkerSegments(List<JpegMarkerSegment> sourceJpegMarkerSegments) throws IOException {
        DataOutputStream os = null;
        try {
            os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            // SOI
            os.writeChar(65496);

            // APP1 segments of the source
            for (JpegMarkerSegment segment : sourceJpegMarkerSegments) {
                char marker = segment.getMarker();
                char segmentLength = segment.getLength();
                byte[] data = segment.getData();
                // Only APP1 (Exif) segments of the source are carried over; they go right after
                // SOI, ahead of the destination's own segments.
                if ('\uffe1' == marker) {
                    os.writeChar(marker);
                    os.writeChar(segmentLength);
                    os.write(data);
                }
            }
            // own segments except APP0 and APP1
            for (JpegMarkerSegment segment : jpegMarkerSegments) {
                char marker = segment.getMarker();
                char segmentLength = segment.getLength();
                byte[] data = segment.getData();
                // The destination's APP0 and APP1 are dropped so that only the source's Exif block
                // remains.
                if ('\uffe0' == marker || '\uffe1' == marker) {
                    continue;
                }
                os.writeChar(marker);
                os.writeChar(segmentLength);
                os.write(data);
            }
            os.flush();

            int index = 0;
            do {
                // The image data is copied in 1024-byte chunks; for a size of 2500 the chunks are
                // 1024, 1024 and 452 bytes.
                os.write(jpegImageData.getData(), index, Math.min(1024, jpegImageData.getSize() - index));
                index += 1024;
                os.flush();
            } while (jpegImageData.getSize() > index);

        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Erase data set in the MakerNote tag.
     *
     * @throws IOException
     * @throws ExifReadException
     */
    public void clearMakerNote() throws IOException, ExifReadException {
        ExifReader reader = new ExifReader(file);
        // MakerNote tag
        EntryField field = reader.getExifIfd().getEntryField(37500);
        byte[] offsetBytes = field.getOffset();
        long offset = DataProcessingUtil.byteToLong(offsetBytes, 0);
        // SOI + APP1 marker + length + Exif identifier
        offset += 12;
        int dataLength = FieldDataAnalizer.getDataLength(field);
        // The check keeps offset plus length within the snapshot; for a 1000-byte file and 100
        // bytes of data, offsets up to 900 pass.
        if (offset < 0 || dataLength < 0 || offset > (long) rawBytes.length - dataLength) {
            throw new ExifReadException("MakerNote out of range.");
        }
        writeZeros((int) offset, dataLength);
    }

    private void writeZeros(int offset, int length) throws IOException {
        DataOutputStream os = null;
        try {
            os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            byte[] nullFill = new byte[length];
            Arrays.fill(nullFill, (byte) 0);

            // The file is rebuilt whole from the snapshot: the bytes before offset, then zeros in
            // place of the field, then everything after it.
            os.write(rawBytes, 0, offset);
            os.write(nullFill);
            os.flush();

            // For a 3000-byte snapshot with offset 500 and length 100, the tail starts at 600 and
            // is written as 1024, 1024 and 352 bytes.
            int index = offset + length;
            do {
                os.write(rawBytes, index, Math.min(1024, rawBytes.length - index));
                index += 1024;
                os.flush();
            } while (rawBytes.length > index);

        } finally {
            if (os != null) {
                os.close();
            }
        }
    }
}

/*
 * Reads the whole file into memory and parses it eagerly in the constructor. The TIFF header is
 * found in the Exif APP1 segment, and its byte-order mark sets the buffer's order. The reader then
 * follows IFD0, IFD1, the Exif IFD, the maker note's IFD and the receptor IFD that the maker note
 * points to. IFD offsets count from the TIFF header, so each one is added to tiffStart. The
 * getters only look up tags in IFDs already read, and any read past the buffer during construction
 * becomes an ExifReadException for a corrupted file.
 */
package com.galvitro.thetaexiflibrary;

import com.galvitro.thetaexiflibrary.entity.EntryField;
import com.galvitro.thetaexiflibrary.entity.JpegImageData;
import com.galvitro.thetaexiflibrary.entity.OmniInfo;
import com.galvitro.thetaexiflibrary.util.FieldDataAnalizer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the Exif (APP1) of a JPEG file: the primary, Exif and thumbnail IFDs, and the maker
 * note's sphere information (the receptor IFD).
 */
public class ExifReader {
    /**
     * Markers are held as chars so that getChar's unsigned 16-bit value compares with them
     * directly.
     */
    private static final char SOI = '\uffd8';
    private static final char SOS = '\uffda';
    private static final char APP1 = '\uffe1';
    private static final byte[] EXIF_ID = {'E', 'x', 'i', 'f', 0, 0};
    private static final short TAG_EXIF_POINTER = (short) 0x8769;
    private static final short TAG_MAKER_NOTE = (short) 0x927C;
    private static final short TAG_RECEPTOR_POINTER = (short) 0x4001;
    private static final short TAG_THUMB_OFFSET = (short) 0x0201;
    private static final short TAG_THUMB_LENGTH = (short) 0x0202;
    private static final short TAG_SPHERE_PITCH_ROLL = (short) 0x0003;
    private static final short TAG_SPHERE_COMPASS = (short) 0x0004;
    /**
     * Bytes skipped at the start of the maker note before its IFD begins.
     */
    private static final int MAKER_NOTE_HEADER = 8;

    private final ByteBuffer buffer;
    private final int tiffStart;
    private final Ifd primaryIfd;
    private Ifd thumbnailIfd;
    private Ifd exifIfd;
    private Ifd receptorIfd;

    public ExifReader(File file) throws IOException, ExifReadException {
        buffer = ByteBuffer.wrap(readAll(file));
        try {
            // This has to run while the buffer is still in its default big-endian order, the order
            // of JPEG markers; the order is switched for the TIFF data only afterwards.
            tiffStart = findTiffHeader();
            // 0x4d4d selects big-endian, and any other mark selects little-endian.
            buffer.order(buffer.getShort(tiffStart) == 0x4d4d ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            // The 4 bytes after the byte-order mark and the 2-byte magic number give IFD0's offset
            // from the header.
            primaryIfd = readIfd(tiffStart + buffer.getInt(tiffStart + 4));
            // A non-zero next offset after IFD0 is read as IFD1, where the thumbnail entries are
            // looked up.
            if (primaryIfd.next != 0) {
                thumbnailIfd = readIfd(tiffStart + primaryIfd.next);
            }
            EntryField exifPointer = primaryIfd.getEntryField(TAG_EXIF_POINTER);
            if (exifPointer != null) {
                exifIfd = readIfd(tiffStart + valueInt(exifPointer));
                EntryField makerNote = exifIfd.getEntryField(TAG_MAKER_NOTE);
                if (makerNote != null) {
                    // The maker note's value position already includes tiffStart, so only the
                    // header is skipped. The receptor pointer inside it counts from tiffStart
                    // again.
                    Ifd makerNoteIfd = readIfd(valuePosition(makerNote) + MAKER_NOTE_HEADER);
                    EntryField receptor = makerNoteIfd.getEntryField(TAG_RECEPTOR_POINTER);
                    if (receptor != null) {
                        receptorIfd = readIfd(tiffStart + valueInt(receptor));
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Any read past the buffer, whether from a wrong offset or a cut-off file, ends up
            // here; the cause is not kept.
            throw new ExifReadException("Corrupted Exif.", ExifReadException.STATUS_CORRUPTED_FILE);
        }
    }

    /**
     * The Exif IFD, or null when the file has none.
     */
    public Ifd getExifIfd() {
        return exifIfd;
    }

    /**
     * The thumbnail JPEG of IFD1, or null when the file has none.
     */
    public JpegImageData getThumbnail() {
        if (thumbnailIfd == null) {
            return null;
        }
        EntryField offset = thumbnailIfd.getEntryField(TAG_THUMB_OFFSET);
        EntryField length = thumbnailIfd.getEntryField(TAG_THUMB_LENGTH);
        if (offset == null || length == null) {
            return null;
        }
        // The thumbnail's offset counts from the TIFF header. For example, tiffStart 12, offset
        // 500 and length 3000 copy bytes 512 through 3511.
        int start = tiffStart + valueInt(offset);
        int size = valueInt(length);
        JpegImageData thumbnail = new JpegImageData();
        thumbnail.setData(Arrays.copyOfRange(buffer.array(), start, start + size));
        thumbnail.setSize(size);
        return thumbnail;
    }

    /**
     * The sphere's angles from the maker note; an angle the file lacks stays null.
     */
    public OmniInfo getOmniInfo() {
        OmniInfo omniInfo = new OmniInfo();
        if (receptorIfd == null) {
            return omniInfo;
        }
        EntryField pitchRoll = receptorIfd.getEntryField(TAG_SPHERE_PITCH_ROLL);
        // Both angles need two SRATIONAL values of 8 bytes each, read as signed; the compass angle
        // is one unsigned RATIONAL.
        if (pitchRoll != null && pitchRoll.getCount() >= 2) {
            omniInfo.setHorizontalAngle(rational(pitchRoll, 0, true));
            omniInfo.setElevationAngle(rational(pitchRoll, 1, true));
        }
        EntryField compass = receptorIfd.getEntryField(TAG_SPHERE_COMPASS);
        if (compass != null) {
            omniInfo.setOrientationAngle(rational(compass, 0, false));
        }
        return omniInfo;
    }

    private static byte[] readAll(File file) throws IOException {
        // The whole file is held in one array whose length is cast to int; readFully throws
        // EOFException if the file holds fewer bytes than that.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }

    /**
     * Position of the TIFF header: after "Exif\0\0" in the first APP1 segment.
     */
    private int findTiffHeader() throws ExifReadException {
        if (buffer.getChar(0) != SOI) {
            throw new ExifReadException("SOI not found.", ExifReadException.STATUS_UNMATCH_JPEG_SOI);
        }
        // Segments start after the 2-byte SOI. Each one is a 2-byte marker, then a length that
        // counts itself but not the marker, so the next segment starts 2 + length further on. A
        // segment at 2 with length 16 puts the next one at 20.
        int position = 2;
        while (position + 4 <= buffer.limit()) {
            char marker = buffer.getChar(position);
            int length = buffer.getChar(position + 2);
            // The search stops at SOS, since entropy-coded data follows it and carries no segment
            // lengths.
            if (marker == SOS) {
                break;
            }
            // The length has to leave room for the Exif identifier, and APP1 segments with any
            // other identifier are stepped over.
            if (marker == APP1 && length >= 2 + EXIF_ID.length
                    && Arrays.equals(Arrays.copyOfRange(buffer.array(), position + 4, position + 4 + EXIF_ID.length), EXIF_ID)) {
                return position + 4 + EXIF_ID.length;
            }
            position += 2 + length;
        }
        throw new ExifReadException("APP1 (Exif) not found.", ExifReadException.STATUS_UNMATCH_JPEG_APP1);
    }

    private Ifd readIfd(int position) {
        // An IFD is a 2-byte entry count, then 12 bytes per entry, then a 4-byte offset of the
        // next IFD (0 when there is none). For example, 3 entries at 100 put the next offset at
        // 100 + 2 + 36 = 138.
        int count = buffer.getShort(position) & 0xffff;
        List<EntryField> fields = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int entry = position + 2 + 12 * i;
            // Bytes 8 to 11 of an entry are kept raw, because whether they are the value or an
            // offset depends on the type and count.
            byte[] offset = Arrays.copyOfRange(buffer.array(), entry + 8, entry + 12);
            fields.add(new EntryField(buffer.getShort(entry), buffer.getShort(entry + 2), buffer.getInt(entry + 4), offset));
        }
        return new Ifd(fields, buffer.getInt(position + 2 + 12 * count));
    }

    /**
     * Where the entry's value is: in the entry itself when it fits in 4 bytes.
     */
    private int valuePosition(EntryField field) {
        // For example, 2 SRATIONAL values need 16 bytes, so the field holds an offset and
        // tiffStart is added to it. A value of 4 bytes or fewer has no position of its own, and
        // the method gives -1.
        if (FieldDataAnalizer.getDataLength(field) <= 4) {
            return -1;
        }
        return tiffStart + ByteBuffer.wrap(field.getOffset()).order(buffer.order()).getInt();
    }

    /**
     * A SHORT or LONG value held in the entry.
     */
    private int valueInt(EntryField field) {
        ByteBuffer value = ByteBuffer.wrap(field.getOffset()).order(buffer.order());
        // A SHORT (type 3) sits in the first 2 bytes of the field and is read unsigned; every
        // other type is read as a 4-byte int.
        return field.getType() == 3 ? value.getShort() & 0xffff : value.getInt();
    }

    private double rational(EntryField field, int index, boolean signed) {
        // Each RATIONAL is a 4-byte numerator followed by a 4-byte denominator, so each index step
        // moves 8 bytes; 1500 over 100 gives 15.0.
        int position = valuePosition(field) + 8 * index;
        // Unsigned values are masked into a long so that a set high bit doesn't make them
        // negative; with double division, a zero denominator yields Infinity or NaN rather than an
        // exception.
        long numerator = signed ? buffer.getInt(position) : buffer.getInt(position) & 0xffffffffL;
        long denominator = signed ? buffer.getInt(position + 4) : buffer.getInt(position + 4) & 0xffffffffL;
        return (double) numerator / denominator;
    }

    /**
     * The entries of one IFD.
     */
    public static class Ifd {
        private final List<EntryField> fields;
        /**
         * Offset of the following IFD from the TIFF header; 0 ends the chain.
         */
        private final int next;

        Ifd(List<EntryField> fields, int next) {
            this.fields = fields;
            this.next = next;
        }

        /**
         * The entry of the tag, or null.
         */
        public EntryField getEntryField(short tag) {
            // A linear search, so with duplicate tags the first entry wins.
            for (EntryField field : fields) {
                if (field.getTag() == tag) {
                    return field;
                }
            }
            return null;
        }
    }
}

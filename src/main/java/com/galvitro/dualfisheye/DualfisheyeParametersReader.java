/*
 * Pulls dual-fisheye parameters out of an MP4 file's box metadata. The constructor parses the box
 * tree with mp4parser, and isDualfisheye checks that the first udta box under moov holds RDT1,
 * RDT2 and RDT5 children. read then copies each payload through a separate RandomAccessFile,
 * turning RDT1 and RDT2 into affine tables and RDT5 into sensor data. The static read runs this
 * sequence and closes the parsed file in a finally block; callers of the instance methods must
 * call isDualfisheye before read and close afterwards.
 */
package com.galvitro.dualfisheye;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.UnknownBox;
import com.coremedia.iso.boxes.UserDataBox;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.DirectFileReadDataSource;
import com.galvitro.dualfisheye.accelsensor.AccelSensorStreamEmbed;
import com.galvitro.dualfisheye.affinetable.AffineTableFactory;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class DualfisheyeParametersReader implements Closeable {
    /**
     * Returns null rather than throwing when the file parses but lacks the three boxes, and the
     * finally closes the IsoFile even when read throws.
     */
    public static DualfisheyeParameters read(File file) throws IOException {
        DualfisheyeParametersReader reader = null;
        try {
            reader = new DualfisheyeParametersReader(file);
            if (reader.isDualfisheye()) {
                return reader.read();
            } else {
                return null;
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Turns an IOException into a logged null, so callers cannot tell a failed read from a movie
     * that is not dual-fisheye; runtime exceptions from read still propagate.
     */
    public static DualfisheyeParameters readOrNull(File file) {
        try {
            return read(file);
        } catch (IOException e) {
            Timber.e(e, "Reading failed: ");
            return null;
        }
    }

    private File movieFile;
    /**
     * Parsed box tree, opened by the constructor and released only by close.
     */
    private IsoFile isoFile;

    public DualfisheyeParametersReader(File movieFile) throws IOException {
        this.movieFile = movieFile;
        DataSource source = new DirectFileReadDataSource(movieFile);
        isoFile = new IsoFile(source);
    }

    @Override
    public void close() throws IOException {
        isoFile.close();
    }

    /**
     * Only the first udta box is searched, and the loop returns true as soon as all three types
     * have been seen; a missing moov or udta gives false.
     */
    public boolean isDualfisheye() {
        MovieBox moov = isoFile.getMovieBox();
        if (moov == null) {
            return false;
        }

        boolean isRdt1Available = false;
        boolean isRdt2Available = false;
        boolean isRdt5Available = false;

        List<UserDataBox> udtas = moov.getBoxes(UserDataBox.class);
        if (udtas.size() > 0) {
            UserDataBox udta = udtas.get(0);
            List<UnknownBox> children = udta.getBoxes(UnknownBox.class);
            Iterator<UnknownBox> it = children.iterator();
            while (it.hasNext()) {
                UnknownBox child = it.next();
                switch (child.getType()) {
                    case "RDT1":
                        isRdt1Available = true;
                        break;
                    case "RDT2":
                        isRdt2Available = true;
                        break;
                    case "RDT5":
                        isRdt5Available = true;
                        break;
                    default:
                        break;
                }

                if (isRdt1Available && isRdt2Available && isRdt5Available) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Assumes moov and udta exist, as isDualfisheye confirms; without them get(0) throws instead
     * of producing an IOException.
     */
    public DualfisheyeParameters read() throws IOException, NullPointerException {
        RandomAccessFile raf = new RandomAccessFile(movieFile, "r");
        try {
            byte[] rdt1Buf = null;
            byte[] rdt2Buf = null;
            byte[] rdt5Buf = null;

            MovieBox moov = isoFile.getBoxes(MovieBox.class).get(0);
            UserDataBox udta = moov.getBoxes(UserDataBox.class).get(0);
            Iterator<UnknownBox> it = udta.getBoxes(UnknownBox.class).iterator();

            while (it.hasNext()) {
                UnknownBox child = it.next();
                if (child.getType().equals("RDT1")) {
                    // A box size of 8 covers only the size and type header, so the payload would
                    // be empty.
                    if (child.getSize() <= 8) {
                        throw new IOException("RDT1 data is no data.");
                    }

                    rdt1Buf = getData(raf, child);
                } else if (child.getType().equals("RDT2")) {
                    if (child.getSize() <= 8) {
                        throw new IOException("RDT2 data is no data.");
                    }
                    rdt2Buf = getData(raf, child);
                } else if (child.getType().equals("RDT5")) {
                    if (child.getSize() <= 8) {
                        throw new IOException("RDT5 data is no data.");
                    }
                    rdt5Buf = getData(raf, child);
                }
                // A type repeated before all three are found overwrites the earlier buffer, and
                // the scan stops once all three are present.
                if (rdt1Buf != null && rdt2Buf != null && rdt5Buf != null) {
                    break;
                }
            }
            // A missing type is detected only here, after the whole udta box has been scanned.
            if (rdt1Buf == null || rdt2Buf == null || rdt5Buf == null) {
                throw new IOException("RDT1 or RDT2 or RDT5 is not found.");
            }
            AccelSensorStreamEmbed embedAccelSensor = new AccelSensorStreamEmbed();
            embedAccelSensor.load(rdt5Buf);

            // The version comes from the RDT1 payload, which is also parsed as the first affine
            // table.
            return new DualfisheyeParameters(getVersion(rdt1Buf), AffineTableFactory.fromRowData(rdt1Buf),
                AffineTableFactory.fromRowData(rdt2Buf),
                embedAccelSensor);
        } finally {
            raf.close();
        }
    }

    /**
     * Copies a box payload by skipping the 8-byte header: a box of size 108 at offset 1000 gives
     * 100 bytes read from offset 1008.
     */
    private static byte[] getData(RandomAccessFile raf, UnknownBox child) throws IOException {
        long dataSize = child.getSize() - 8;
        long dataOffset = child.getOffset() + 8;
        // The end check is written as offset > length - size so that adding offset and size cannot
        // overflow, and a payload over Integer.MAX_VALUE could not fit in an array.
        if (dataSize < 0 || dataSize > Integer.MAX_VALUE
            || dataOffset < 0 || dataOffset > raf.length() - dataSize) {
            throw new IOException(child.getType() + " data size is out of range.");
        }
        int bufSize = (int) dataSize;
        byte[] buf = new byte[bufSize];
        raf.seek(dataOffset);
        raf.read(buf);

        return buf;
    }

    /**
     * Compares the first four payload bytes against two fixed signatures, so the buffer must hold
     * at least four bytes.
     */
    private static DualfisheyeParameters.Version getVersion(byte[] bytes) {
        if (   bytes[0] == (byte) 0xA8
            && bytes[1] == (byte) 0x54
            && bytes[2] == (byte) 0x20
            && bytes[3] == (byte) 0x20) {
            return DualfisheyeParameters.Version.S;
        }

        if (   bytes[0] == (byte) 0x70
            && bytes[1] == (byte) 0x38
            && bytes[2] == (byte) 0x20
            && bytes[3] == (byte) 0x20) {
            return DualfisheyeParameters.Version.M15;
        }

        return DualfisheyeParameters.Version.UNKNOWN;
    }
}

/*
 * Loads a JPEG file into memory, splits it into marker segments and trailing image data, and
 * rewrites the file from those in-memory copies. The constructor reads the whole file into
 * rawBytes. It then parses the file again from SOI through the first SOS, keeping the bytes after
 * SOS as jpegImageData. copyExifTo builds a second operator on the destination, which rewrites its
 * own file with this file's APP1 segments in place of its APP0 and APP1 segments. clearMakerNote
 * finds the MakerNote entry through ExifReader and rewrites the file from rawBytes with that value
 * zeroed. Every write truncates the file, so all output comes from data read in the constructor.
 */
package com.galvitro.thetaexiflibrary;

import com.galvitro.thetaexiflibrary.entity.EntryField;
import com.galvitro.thetaexiflibrary.entity.JpegImageData;
import com.galvitro.thetaexiflibrary.entity.JpegMarkerSegment;
import com.galvitro.thetaexiflibrary.util.DataProcessingUtil;
import com.galvitro.thetaexiflibrary.util.FieldDataAnalizer;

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

public class RawExifOperator {
	private File file;

	private byte[] rawBytes;

	/**
	 * Returns the internal array itself, not a copy, holding the file as it was at construction.
	 */
	public byte[] getRawBytes() {
		return rawBytes;
	}

	private List<JpegMarkerSegment> jpegMarkerSegments;

	public List<JpegMarkerSegment> getJpegMarkerSegments() {
		return jpegMarkerSegments;
	}

	private JpegImageData jpegImageData;

	public JpegImageData getJpegImageData() {
		return jpegImageData;
	}

	/**
	 * <p>
	 * Constructor
	 * </p>
	 *
	 * @param exifFile Exif file (including at least one or more APP segment)
	 * @throws IOException IOException
	 * @throws ExifReadException ExifReadException
	 */
	public RawExifOperator(File exifFile) throws IOException, ExifReadException {
		this.file = exifFile;
		this.jpegMarkerSegments = new ArrayList<JpegMarkerSegment>();
		this.jpegImageData = new JpegImageData();
		read();
	}

	/**
	 * <p>
	 * Copy the APP1 segments in this file into the another file
	 * </p>
	 * 
	 * @param destFile Copy Destination file
	 * @throws IOException IOException
	 * @throws ExifReadException ExifReadException
	 */
	public void copyExifTo(final File destFile) throws IOException, ExifReadException {
		// Constructing the destination operator reads the destination in full before
		// writeJpegMarkerSegments truncates it, so its own segments and image data survive the
		// rewrite.
		RawExifOperator destOperator = new RawExifOperator(destFile);
		destOperator.writeJpegMarkerSegments(this.jpegMarkerSegments);
	}

	private void read() throws IOException, ExifReadException {
		readRawBytes();
		readJpegMarkerSegmentsAndImageData();
	}

	private void readRawBytes() throws IOException {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			rawBytes = new byte[(int) file.length()];
			in.read(rawBytes);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	private void readJpegMarkerSegmentsAndImageData() throws IOException, ExifReadException {
		DataInputStream in = null;

		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));

			/**
			 * SOI(0xFFD8) expected
			 */
			if ('\uffd8' != in.readChar()) {
				throw new ExifReadException("SOI not found.");
			}

			// Starts at 1 for the SOI just read; the loop ends at the first SOS marker, which also
			// lowers this count.
			int nestCount = 1;
			/*
			 * Read marker segments up to SOS(0xFFDA)
			 */
			while (true) {
				char marker = in.readChar();
				if ('\uffd8' == marker) {
					nestCount++;
				} else if ('\uffda' == marker) {
					nestCount--;
				}
				// The length counts its own 2 bytes but not the marker, so a length of 16 leaves
				// 14 data bytes. A length below 2 would give a negative array size, so it is
				// rejected first.
				char size = in.readChar();
				if (size < 2) {
					throw new ExifReadException("Invalid segment length.");
				}
				byte[] data = new byte[size - 2];
				in.read(data);

				JpegMarkerSegment jpegMarkerSegment = new JpegMarkerSegment();
				jpegMarkerSegment.setMarker(marker);
				jpegMarkerSegment.setLength(size);
				jpegMarkerSegment.setData(data);
				jpegMarkerSegments.add(jpegMarkerSegment);

				// The SOS segment header is stored like any other segment, and everything after it
				// becomes jpegImageData. The buffer is sized to the whole file, so setSize records
				// how many bytes the read actually returned.
				if ('\uffda' == marker || nestCount <= 0) {
					byte[] binary = new byte[(int) file.length()];
					int hasRead = in.read(binary);
					jpegImageData.setData(binary);
					jpegImageData.setSize(hasRead);
					break;
				}
			}

		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Writes to this operator's own file. Source APP1 segments come from the argument, and the
	 * remaining segments come from this.jpegMarkerSegments.
	 */
	private void writeJpegMarkerSegments(List<JpegMarkerSegment> jpegMarkerSegments) throws IOException {
		DataOutputStream out = null;

		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			// SOI(0xFFD8)
			out.writeChar(0xFFD8);

			// APP1 segments of the source file
			for (JpegMarkerSegment jpegMarkerSegment : jpegMarkerSegments) {
				char marker = jpegMarkerSegment.getMarker();
				char length = jpegMarkerSegment.getLength();
				byte[] data = jpegMarkerSegment.getData();

				if ('\uffe1' == marker) {
					out.writeChar(marker);
					out.writeChar(length);
					out.write(data);
				}
			}

			// Own segments except APP0 and APP1
			for (JpegMarkerSegment jpegMarkerSegment : this.jpegMarkerSegments) {
				char marker = jpegMarkerSegment.getMarker();
				char length = jpegMarkerSegment.getLength();
				byte[] data = jpegMarkerSegment.getData();
				if ('\uffe0' == marker || '\uffe1' == marker) {
					continue;
				}
				out.writeChar(marker);
				out.writeChar(length);
				out.write(data);
			}

			out.flush();

			// Write out a binary stream of the image
			int writingBIndex = 0;
			// Example: 2500 bytes go out as 1024, 1024 and 452. With a size of 0 the do-while
			// still runs once and writes nothing.
			do {
				// Write out by 1024 bytes; the last chunk holds the remaining data
				out.write(jpegImageData.getData(), writingBIndex,
						Math.min(1024, jpegImageData.getSize() - writingBIndex));
				writingBIndex += 1024;
				out.flush();
			} while (jpegImageData.getSize() > writingBIndex);

		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Clear the buffer of MakerNote imageByteData of this file to 0
	 *
	 * @throws IOException IOException
	 * @throws ExifReadException ExifReadException
	 */
	public void clearMakerNote() throws IOException, ExifReadException {
		ExifReader exifReader = new ExifReader(file);
		// MakerNote tag (0x927C)
		EntryField makerNoteField = exifReader.getExifIfd().getEntryField((short) 0x927C);

		// The MakerNote field offset, converted to a long, plus 12 gives the index in rawBytes
		// where zeroing starts.
		int insertStartPosition = (int) (DataProcessingUtil.byteToLong(makerNoteField.getOffset(), 0) + 12);
		int dataLength = FieldDataAnalizer.getDataLength(makerNoteField);

		writeZeros(insertStartPosition, dataLength);
	}

	private void writeZeros(int position, int length) throws IOException {
		DataOutputStream out = null;

		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

			byte[] filled0Bytes = new byte[length];
			Arrays.fill(filled0Bytes, (byte) 0);

			// Example: position 100 and length 20 copy bytes 0 to 99, write 20 zeros, then resume
			// copying rawBytes from index 120 in 1024-byte chunks. rawBytes itself is left
			// unchanged.
			out.write(rawBytes, 0, position);
			out.write(filled0Bytes);

			out.flush();

			int writingBIndex = position + filled0Bytes.length;
			do {
				out.write(rawBytes, writingBIndex, Math.min(1024, rawBytes.length - writingBIndex));
				writingBIndex += 1024;
				out.flush();
			} while (rawBytes.length > writingBIndex);

		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}

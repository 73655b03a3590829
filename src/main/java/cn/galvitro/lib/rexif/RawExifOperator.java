/*
 * Loads a JPEG file twice, once as raw bytes and once parsed into its marker segments up to the
 * start-of-scan marker plus the bytes that follow. Copying Exif parses the target file, then
 * rewrites it as SOI, the source's APP1 segments, the target's own segments other than APP0 and
 * APP1, and the target's image data. Clearing the MakerNote uses ExifReader to find the field,
 * then rewrites the file from the raw bytes with that range set to zero. Every write goes to the
 * same file the object was built from.
 */
package cn.galvitro.lib.rexif;

import cn.galvitro.lib.rexif.entity.EntryField;
import cn.galvitro.lib.rexif.entity.JpegImageData;
import cn.galvitro.lib.rexif.entity.JpegMarkerSegment;
import cn.galvitro.lib.rexif.util.DataProcessingUtil;
import cn.galvitro.lib.rexif.util.FieldDataAnalizer;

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
 *
 * {@link RawExifOperator} provide functionality for
 * copy or clear Exif information from or to Image File
 *
 */
public class RawExifOperator {

	private File file;

	/**
	 * Whole file contents, read in the constructor; writeZeros rebuilds the file from them.
	 */
	private byte[] rawBytes;

	/**
	 * Segments in file order up to and including SOS; writeJpegMarkerSegments writes them back
	 * out.
	 */
	private List<JpegMarkerSegment> jpegMarkerSegments;

	/**
	 * Bytes after the SOS segment, with the count actually read.
	 */
	private JpegImageData jpegImageData;

	/**
	 * @return the rawBytes
	 */
	public byte[] getRawBytes() {
		return rawBytes;
	}

	/**
	 * @return the jpegMarkerSegments
	 */
	public List<JpegMarkerSegment> getJpegMarkerSegments() {
		return jpegMarkerSegments;
	}

	/**
	 * @return the jpegImageData
	 */
	public JpegImageData getJpegImageData() {
		return jpegImageData;
	}


	/**
	 * Constructor with File instance.
	 * @param file
	 * 		to copy or clear exif.
	 * @throws IOException
	 * 		file read failed.
	 * @throws ExifReadException
	 * 		read Exception
	 */
	public RawExifOperator(File file) throws IOException, ExifReadException {
		this.file = file;
		this.jpegMarkerSegments = new ArrayList<JpegMarkerSegment>();
		this.jpegImageData = new JpegImageData();
		// Parsing happens at construction, so a non-JPEG input fails here with an
		// ExifReadException.
		read();
	}

	/**
	 * @param dst
	 * 		copy exif information to.
	 * @throws IOException
	 * 		copy failed in stream processing.
	 * @throws ExifReadException
	 * 		read error.
	 */
	public void copyExifTo(File dst) throws IOException, ExifReadException {
		// Parses dst first, since its own segments and image data are needed to rebuild it.
		RawExifOperator copyTo = new RawExifOperator(dst);
		copyTo.writeJpegMarkerSegments(this.jpegMarkerSegments);
	}

	private void read() throws IOException, ExifReadException {
		readRawBytes();
		readJpegMarkerSegmentsAndImageData();
	}

	private void readRawBytes() throws IOException {

		DataInputStream in = null;

		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			// The array is sized to the file length, so files over Integer.MAX_VALUE bytes cannot
			// fit.
			this.rawBytes = new byte[(int)file.length()];
			in.read(rawBytes);
		}finally{
			if(in!=null) in.close();
		}
	}

	private void readJpegMarkerSegmentsAndImageData() throws IOException, ExifReadException {

		DataInputStream in = null;

		try {

			in = new DataInputStream(
					new BufferedInputStream(
							new FileInputStream(file)));

			char marker;

			//SOI
			marker = in.readChar();
			// readChar reads two bytes big-endian, which matches JPEG marker byte order.
			if('\uffd8' != marker) throw new ExifReadException("SOI not found.");

			// read marker segments up to SOS (or until nested SOIs are closed)
			int soi_counter = 1;
			do{
				marker = in.readChar();

				if ('\uffd8' == marker) {
					soi_counter++;
				} else if('\uffda' == marker) {
					soi_counter--;
				}

				// The stored length counts its own two bytes, so 0x0010 leaves 14 data bytes;
				// lengths below 2 would give a negative array size.
				char length = in.readChar();
				if (length < 2) {
					throw new ExifReadException("Jpeg file corrupted.", ExifReadException.STATUS_CORRUPTED_FILE);
				}
				byte[] data = new byte[length-2];
				in.read(data);

				JpegMarkerSegment jpegMarkerSegment = new JpegMarkerSegment();
				jpegMarkerSegment.setMarker(marker);
				jpegMarkerSegment.setLength(length);

				jpegMarkerSegment.setData(data);

				jpegMarkerSegments.add(jpegMarkerSegment);

			}while('\uffda' != marker && soi_counter > 0);

			// Sized to the whole file as an upper bound; only the returned count is meaningful.
			byte[] imageData = new byte[(int)file.length()];

			int size = in.read(imageData);
			this.jpegImageData.setData(imageData);
			this.jpegImageData.setSize(size);

		}finally{
			if(in!=null) in.close();
		}
	}

	private void writeJpegMarkerSegments(List<JpegMarkerSegment> jmses) throws IOException {

		DataOutputStream out = null;

		try {
			out = new DataOutputStream(
					new BufferedOutputStream(
							new FileOutputStream(file)));
			//write SOI
			out.writeChar(0xFFD8);

			// Only APP1 segments, which hold Exif, are taken from the source list.
			for(JpegMarkerSegment jms : jmses){
				char marker = jms.getMarker();
				char length = jms.getLength();
				byte[] data = jms.getData();
				if('\uffe1' == marker) {
					out.writeChar(marker);
					out.writeChar(length);
					out.write(data);
				}
			}

			// This file's APP0 and APP1 are dropped; its SOS segment comes last here, so the image
			// data follows it directly.
			for(JpegMarkerSegment jms : jpegMarkerSegments){
				char marker = jms.getMarker();
				char length = jms.getLength();
				byte[] data = jms.getData();
				if(!('\uffe0' == marker || '\uffe1' == marker)) {
					out.writeChar(marker);
					out.writeChar(length);
					out.write(data);
				}
			}

			out.flush();

			int iBuff = 1024;
			int iOffset = 0;

			// Writes in 1024-byte chunks; for size 2500 this writes 1024, 1024, then 452.
			do{

				out.write(
						this.jpegImageData.getData()
						,iOffset
						,Math.min(iBuff, this.jpegImageData.getSize() - iOffset));
				iOffset += iBuff;
				out.flush();

			}while(this.jpegImageData.getSize() > iOffset);

		}finally{
			if(out!=null) out.close();
		}
	}

	/**
	 * clear MakerNote.
	 * @throws IOException 
	 * 		output failed.
	 * @throws ExifReadException 
	 * 		if some Entry field is not found.
	 */
	public void clearMakerNote() throws IOException, ExifReadException {

		ExifReader reader = new ExifReader(this.file);
		// 37500 is the Exif MakerNote tag.
		EntryField makerNoteEntryField = reader.getExifIfd().getEntryField(37500);
		long startAddress = DataProcessingUtil.byteToLong(makerNoteEntryField.getOffset(),0);
		int size = FieldDataAnalizer.getDataLength(makerNoteEntryField);
		// Field offsets are relative to the TIFF header, which sits 12 bytes in when APP1 follows
		// SOI: 2 for SOI, 4 for marker and length, 6 for the Exif header.
		int exifIfdDataOffset = 12;
		// Example: offset 800 and size 300 need 12+800+300=1112 bytes, so bytes 812 to 1111 are
		// zeroed.
		if (startAddress < 0 || size < 0
				|| exifIfdDataOffset + startAddress + (long) size > this.rawBytes.length) {
			throw new ExifReadException("Jpeg file corrupted.", ExifReadException.STATUS_CORRUPTED_FILE);
		}
		this.writeZeros((int)(exifIfdDataOffset + startAddress), size);
	}

	private void writeZeros(int offset, int length) throws IOException {

		DataOutputStream out = null;

		try {
			out = new DataOutputStream(
					new BufferedOutputStream(
							new FileOutputStream(file)));

			byte[] zeroBytes = new byte[length];
			Arrays.fill(zeroBytes, (byte) 0);

			// Rebuilds the whole file: bytes before offset, then zeros, then the rest, so the file
			// length stays the same.
			out.write(this.rawBytes, 0, offset);
			out.write(zeroBytes);

			out.flush();

			int iBuff = 1024;
			int iOffset = offset + length;

			do{
				out.write(
						this.rawBytes
						,iOffset
						,Math.min(iBuff, this.rawBytes.length - iOffset));
				iOffset += iBuff;
				out.flush();

			}while(rawBytes.length > iOffset);

		}finally{
			if(out!=null) out.close();
		}
	}


}

/*
 * Scans a movie file once at construction and records the start address, size and type of every
 * box it meets, in file order, as one flat list. Container boxes such as moov and trak are not
 * skipped, so the loop reads straight into their children, and nested boxes follow their parent in
 * the same list. All other boxes are skipped by their declared size. Later calls look boxes up in
 * that list and open a fresh FileReader on the same file for each read, closing it before
 * returning, so no reader stays open between calls.
 */
package com.galvitro.thetaexiflibrary;

import com.galvitro.thetaexiflibrary.entity.BoxType;
import com.galvitro.thetaexiflibrary.entity.Mp4Box;
import com.galvitro.thetaexiflibrary.entity.SensorDataHeader;
import com.galvitro.thetaexiflibrary.util.FileReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to read mp4 boxes from movie files.
 */
public class Mpeg4BoxReader {
	private File file;
	private long startAddress = 0;
	private int size;
	private int type;
	private List<Mp4Box> boxList = new ArrayList<Mp4Box>();

	/**
	 * Length of a box header: a 4-byte size plus a 4-byte type.
	 */
	public final static int BOX_INFO_SIZE = 8;
	/**
	 * Size value meaning that the real size follows the type as an 8-byte field.
	 */
	public static final int EXTENDED_SIZE = 1;

	/**
	 * <p>
	 * Constructor
	 * 
	 * @param file File
	 * @throws IOException IOException
	 * @throws Mpeg4ReadException Mpeg4ReadException
	 */
	public Mpeg4BoxReader(File file) throws IOException, Mpeg4ReadException {
		this.file = file;
		FileReader openedFile = new FileReader(file);
		try {
			while (true) {
				// Example: a 24-byte box at address 0 is recorded, its remaining 16 bytes are
				// skipped, and the next header is read at address 24.
				startAddress = openedFile.getPosition();

				size = openedFile.read4Byte();
				// A size of zero or less ends the scan, and the list keeps every box read before
				// it.
				if (size <= 0)
					break;
				type = openedFile.read4Byte();
				boxList.add(new Mp4Box(startAddress, size, type));
				// The size includes the 8 bytes of size and type already read,
				// so they are subtracted before skipping
				switch (BoxType.getFromValue(type)) {
				case MDAT:
					if (size == Mpeg4BoxReader.EXTENDED_SIZE) {
						// The 64-bit size also includes its own 8 bytes
						openedFile.skip(openedFile.read8Byte() - BOX_INFO_SIZE - 8);
					} else {
						openedFile.skip(size - BOX_INFO_SIZE);
					}
					break;
				// Compound boxes should be read to their sub boxes
				case MOOV:
				case META:
				case TRAK:
				case UDTA:
				case MDIA:
				case MINF:
				case DINF:
				case STBL:
					break;
				default:
					openedFile.skip(size - BOX_INFO_SIZE);
					break;
				}
			}
		} catch (IOException e) {
			throw e;
		} finally {
			openedFile.close();
		}
	}

	/**
	 * Get the type of read box
	 * 
	 * @return Box type
	 */
	public BoxType getCurrentBoxType() {
		// type changes only after a positive size is read, so this returns the type of the last
		// box added to the list.
		return BoxType.getFromValue(type);
	}

	/**
	 * Search for all boxes of the given type, in the order the boxes appear in
	 * the movie file. The list will be blank if no match is found.
	 * 
	 * @param type Box type
	 * @return Box
	 * @throws IOException IOException
	 */
	public List<Mp4Box> searchBox(BoxType type) throws IOException {
		// Linear filter over the list built at construction; the file is not read again.
		List<Mp4Box> targets = new ArrayList<Mp4Box>();
		for (Mp4Box searched : boxList) {
			if (searched.getType().equals(type))
				targets.add(searched);
		}
		return targets;
	}

	/**
	 * Get header information from rdta, rdtb, rdtc, or rdtd boxes.
	 * 
	 * @param sensorDataBox Mp4Box
	 * @return SensorDataHeader
	 * @throws IOException IOException
	 * @throws Mpeg4ReadException Mpeg4ReadException
	 */
	public SensorDataHeader getSensorDataHeader(Mp4Box sensorDataBox) throws IOException, Mpeg4ReadException {
		SensorDataHeader result;

		FileReader openedFile = new FileReader(this.file);
		try {
			BoxType boxtype = sensorDataBox.getType();
			if (!boxtype.equals(BoxType.RDTA) && !boxtype.equals(BoxType.RDTB) && !boxtype.equals(BoxType.RDTC)
					&& !boxtype.equals(BoxType.RDTD))
				throw new Mpeg4ReadException();
			openedFile.skip(sensorDataBox.getStartAddress() + Mpeg4BoxReader.BOX_INFO_SIZE);
			result = new SensorDataHeader();
			// Header layout: 4-byte entry count, 2-byte sampling rate, 2-byte unit size, 2-byte
			// endian flag and 6 skipped bytes, 16 bytes in all.
			result.setEntries(openedFile.read4Byte());
			result.setSamplingRate(openedFile.read2Byte());
			result.setUnitSize(openedFile.read2Byte());
			result.setEndian(openedFile.read2Byte());
			openedFile.skip(6);
		} finally {
			openedFile.close();
		}
		return result;
	}

	/**
	 * Get data from rdta, rdtb, rdtc, or rdtd boxes.
	 * 
	 * @param sensorDataBox Mp4Box
	 * @return Data array
	 * @throws IOException IOException
	 */
	public byte[] getData(Mp4Box sensorDataBox) throws IOException {
		byte[] result;
		FileReader openedFile = new FileReader(this.file);
		try {
			// Sizes below 8 are rejected, which includes the extended-size marker 1. Otherwise the
			// payload after the header is returned, e.g. a 40-byte box yields 32 bytes starting 8
			// bytes past its address.
			if (sensorDataBox.getSize() < BOX_INFO_SIZE)
				throw new IOException("Invalid box size.");
			openedFile.skip(sensorDataBox.getStartAddress() + Mpeg4BoxReader.BOX_INFO_SIZE);
			result = openedFile.readByteArray(sensorDataBox.getSize() - BOX_INFO_SIZE);
		} finally {
			openedFile.close();
		}
		return result;
	}

	/**
	 * Does nothing; every read opens and closes the file itself.
	 */
	public void close() {
	}
}

/*
 * Reads fixed-size 16-byte correction records one after another from an RDTD box of a movie file.
 * The constructor opens its own FileReader just past the 8-byte box header and reads the sensor
 * data header through it to get the record count and sampling rate. getTopBottomCorrection then
 * consumes one record per call. setReadPosition moves forward by skipping records, or backward by
 * reopening the file at the box start. currentFramePosition counts consumed records and is reset
 * to 0 by every reopen, and close releases the reader.
 */
package com.galvitro.thetaexiflibrary;

import com.galvitro.thetaexiflibrary.entity.BoxType;
import com.galvitro.thetaexiflibrary.entity.Mp4Box;
import com.galvitro.thetaexiflibrary.entity.SensorDataHeader;
import com.galvitro.thetaexiflibrary.entity.TopBottomCorrection;
import com.galvitro.thetaexiflibrary.util.FileReader;

import java.io.File;
import java.io.IOException;

/**
 * This class is used to read the top-bottom correction rdtd box from a movie
 * file.
 */
public class MovieTopBottomCorrectionReader {
	/**
	 * Bytes per correction record: three 2-byte axes, 2 skipped bytes and an 8-byte timestamp, as
	 * read in readTopBottomCorrection; skipHeader uses the same length to pass over the header.
	 */
	private static final int CORRECTION_SIZE = 16;
	private FileReader openedFile = null;
	private SensorDataHeader header;
	private int totalCorrectionCount;
	private int samplingRate;
	private TopBottomCorrection currentCorrection;
	private int currentFramePosition;
	private long startAddress;
	private File file;

	/**
	 * <p>
	 * Constructor
	 * </p>
	 * 
	 * @param file File
	 * @param rdtdBox Mp4Box
	 * @throws IOException IOException
	 * @throws Mpeg4ReadException Mpeg4ReadException
	 */

	public MovieTopBottomCorrectionReader(File file, Mp4Box rdtdBox) throws IOException, Mpeg4ReadException {
		currentCorrection = new TopBottomCorrection();
		currentFramePosition = 0;
		this.file = file;
		// The type is checked before any file is opened, so a wrong box throws without leaving a
		// reader behind.
		if (!rdtdBox.getType().equals(BoxType.RDTD))
			throw new Mpeg4ReadException();
		startAddress = rdtdBox.getStartAddress();
		boolean opened = false;
		// If opening or header parsing throws, opened stays false and the finally block closes the
		// partly opened reader, so a failed constructor holds no file handle.
		try {
			openTopBottomCorrection();
			openHeader();
			opened = true;
		} finally {
			if (!opened && openedFile != null) {
				openedFile.close();
				openedFile = null;
			}
		}
	}

	/**
	 * Close this file
	 * 
	 * @throws IOException IOException
	 */
	public void close() throws IOException {
		if (openedFile != null) {
			openedFile.close();
			openedFile = null;
		}
	}

	/**
	 * Read top-bottom correction
	 * 
	 * @return top-bottom correction
	 * @throws IOException IOException
	 * @throws Mpeg4ReadException Mpeg4ReadException
	 */
	public TopBottomCorrection getTopBottomCorrection() throws IOException, Mpeg4ReadException {
		readTopBottomCorrection();
		return this.currentCorrection;
	}

	/**
	 * Set the next frame's read position
	 * 
	 * @param time Target time for reading the next frame
	 * @throws IOException IOException
	 * @throws Mpeg4ReadException Mpeg4ReadException
	 */
	public void setReadPosition(int time) throws IOException, Mpeg4ReadException {
		// A time becomes a record index by integer division, e.g. time 250 with samplingRate 50
		// gives record 5; a samplingRate of 0 throws ArithmeticException. Going back from 8 to 5
		// reopens and skips 5 * 16 = 80 bytes, while going forward skips only the difference.
		int seekFrame = time / this.samplingRate;
		if (currentFramePosition > seekFrame) {
			reOpen();
			skipCorrection(seekFrame);
		} else if (currentFramePosition < seekFrame) {
			skipCorrection(seekFrame - currentFramePosition);
		}
		// Overwrites whatever skipCorrection stored, so after this call the position is always the
		// absolute target record.
		currentFramePosition = seekFrame;
	}

	/**
	 * Reopen this file
	 * 
	 * @throws IOException IOException
	 * @throws Mpeg4ReadException Mpeg4ReadException
	 */
	public void reOpen() throws IOException, Mpeg4ReadException {
		// Skips the 16-byte header instead of parsing it again, reusing the header and byte order
		// read by the constructor.
		openTopBottomCorrection();
		skipHeader();
		openedFile.setOrder(header.getOrder());
	}

	/**
	 * Get the time interval between two frames
	 * 
	 * @return Time interval between two frames
	 */
	public int getCorrectionIntervalTime() {
		// Integer division drops the remainder, e.g. a samplingRate of 30 gives 33.
		return (1000 / samplingRate);
	}

	private void openTopBottomCorrection() throws IOException, Mpeg4ReadException {
		if (openedFile != null)
			openedFile.close();
		currentFramePosition = 0;
		openedFile = new FileReader(file);
		openedFile.skip(startAddress + Mpeg4BoxReader.BOX_INFO_SIZE);
	}

	private void openHeader() throws IOException {
		header = new SensorDataHeader(openedFile);
		totalCorrectionCount = header.getEntries();
		samplingRate = header.getSamplingRate();
	}

	private void skipHeader() throws IOException {
		openedFile.skip(CORRECTION_SIZE);
	}

	private void skipCorrection(int skipCount) throws IOException {
		openedFile.skip(skipCount * CORRECTION_SIZE);
		currentFramePosition = skipCount;
	}

	private void readTopBottomCorrection() throws IOException {
		// The count rises before the bound check, so the call after totalCorrectionCount reads
		// throws IOException. currentCorrection is one reused object, so each call overwrites the
		// values returned by the previous one.
		currentFramePosition++;
		if (currentFramePosition > totalCorrectionCount)
			throw new IOException();
		currentCorrection.setX(openedFile.read2Byte());
		currentCorrection.setY(openedFile.read2Byte());
		currentCorrection.setZ(openedFile.read2Byte());
		openedFile.skip(2);
		currentCorrection.setTimeStamp(openedFile.readByteArray(8));
	}
}

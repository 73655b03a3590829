/*
 * Reads fixed-offset values and raw blocks from four binary debug files that the constructor opens
 * read-only, converting stored little-endian 16-bit values to big-endian bytes or ints. The four
 * RandomAccessFile handles stay open for the object's life. Every getter seeks to its offset
 * before reading, so getters may be called in any order. close() releases all four handles.
 */
package com.galvitro.exiflibrary.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import timber.log.Timber;

public class ImageQualityDebug {

    private RandomAccessFile mAwbFile = null;
    private RandomAccessFile mAeFile = null;
    private RandomAccessFile mPreFFile = null;
    private RandomAccessFile mPreRFile = null;
    /**
     * Used only for the shorts in getSphereFNumber; readLong2Rational swaps bytes by hand instead.
     */
    private static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    /**
     * Raw block lengths for the *DebugBE getters; each block starts after its file's fixed fields,
     * at 32 for AWB, 20 for AE and 12 for prepro.
     */
    public static final int AE_DEBUG_SIZE = 12780;
    public static final int PREPRO_F_DEBUG_SIZE = 69;
    public static final int PREPRO_R_DEBUG_SIZE = 69;
    public static final int AWB_DEBUG_SIZE = 37024;
    private static final int AWB_SIZE = 37056;

    private static final String PREF_PATH = "/temp/debug/prepro_debug_f.bin";
    private static final String PRER_PATH = "/temp/debug/prepro_debug_r.bin";
    private static final String AE_PATH = "/temp/debug/ae_debug.bin";
    private static final String AWB_PATH = "/temp/debug/awb_debug.bin";

    /**
     * A missing file makes the constructor throw FileNotFoundException, so no instance exists
     * without all four handles.
     */
    public ImageQualityDebug() throws IOException {
        File awbFile = new File(AWB_PATH);
        mAwbFile = new RandomAccessFile(awbFile, "r");
        File aeFile = new File(AE_PATH);
        mAeFile = new RandomAccessFile(aeFile, "r");

        File preFFile = new File(PREF_PATH);
        mPreFFile = new RandomAccessFile(preFFile, "r");
        File preRFile = new File(PRER_PATH);
        mPreRFile = new RandomAccessFile(preRFile, "r");


    }

    public void close() throws IOException {
        mAwbFile.close();
        mAeFile.close();
        mPreFFile.close();
        mPreRFile.close();
    }

    /**
     * Treats the first 16 bytes as eight little-endian 16-bit values and swaps each pair: file
     * bytes 0x34 0x12 come back as 0x12 0x34.
     */
    public byte[] getWBAdjustValue() throws IOException {

        mAwbFile.seek(0);
        byte awbAll00 = mAwbFile.readByte();
        byte awbAll01 = mAwbFile.readByte();
        byte awbAll02 = mAwbFile.readByte();
        byte awbAll03 = mAwbFile.readByte();
        byte awbAll04 = mAwbFile.readByte();
        byte awbAll05 = mAwbFile.readByte();
        byte awbAll06 = mAwbFile.readByte();
        byte awbAll07 = mAwbFile.readByte();
        byte awbAll08 = mAwbFile.readByte();
        byte awbAll09 = mAwbFile.readByte();
        byte awbAll10 = mAwbFile.readByte();
        byte awbAll11 = mAwbFile.readByte();
        byte awbAll12 = mAwbFile.readByte();
        byte awbAll13 = mAwbFile.readByte();
        byte awbAll14 = mAwbFile.readByte();
        byte awbAll15 = mAwbFile.readByte();

        byte[] dest = {awbAll01, awbAll00,
                awbAll03, awbAll02,
                awbAll05, awbAll04,
                awbAll07, awbAll06,
                awbAll09, awbAll08,
                awbAll11, awbAll10,
                awbAll13, awbAll12,
                awbAll15, awbAll14};

        return dest;
    }

    /**
     * The gains follow that block at offsets 16, 20, 24 and 28, 4 bytes each.
     */
    public int getSphereWhiteBalanceRGain1() throws IOException {
        return readLong2Rational(16, mAwbFile);
    }

    public int getSphereWhiteBalanceBGain1() throws IOException {
        return readLong2Rational(20, mAwbFile);
    }

    public int getSphereWhiteBalanceRGain2() throws IOException {
        return readLong2Rational(24, mAwbFile);
    }

    public int getSphereWhiteBalanceBGain2() throws IOException {
        return readLong2Rational(28, mAwbFile);
    }

    /**
     * Bytes from offset 32 are copied in file order, without the pair swap the other readers
     * apply.
     */
    public byte[] getAWBDebugBE() throws IOException {
        final byte[] dest = new byte[AWB_DEBUG_SIZE];
        mAwbFile.seek(32);
        mAwbFile.read(dest);

        return dest;
    }

    public int getAEAdjustValue() throws IOException {
        return readLong2Rational(0, mAeFile);
    }

    /**
     * Reads 8 bytes at offset 4 and swaps each pair to big-endian, as getWBAdjustValue does.
     */
    public byte[] getSphereISOFilmSpeed() throws IOException {

        mAeFile.seek(4);

        byte[] all = new byte[8];
        for (int i = 0; i < 8; i++) {
            all[i] = mAeFile.readByte();
        }
        byte[] dest = {all[1], all[0], all[3], all[2],
                all[5], all[4], all[7], all[6]};
        return dest;
    }

    public byte[] getSphereExposureTime() throws IOException {

        mAeFile.seek(12);

        byte[] all = new byte[8];
        for (int i = 0; i < 8; i++) {
            all[i] = mAeFile.readByte();
        }
        byte[] dest = {all[1], all[0], all[3], all[2],
                all[5], all[4], all[7], all[6]};
        return dest;
    }

    /**
     * Reads the same 8 bytes as getSphereExposureTime, but each 16-bit value gets two leading zero
     * bytes to fill 32 bits: file bytes 0x10 0x00 become 00 00 00 10, i.e. 16.
     */
    public byte[] getSphereExposureTime2rational32() throws IOException {

        mAeFile.seek(12);

        byte[] all = new byte[8];
        for (int i = 0; i < 8; i++) {
            all[i] = mAeFile.readByte();
        }
        byte[] dest = {0, 0, all[1], all[0], 0, 0, all[3], all[2], 0, 0, all[5], all[4], 0, 0, all[7], all[6]};
        return dest;
    }

    public byte[] getAEDebugBE() throws IOException {
        final byte[] dest = new byte[AE_DEBUG_SIZE];
        mAeFile.seek(20);
        mAeFile.read(dest);

        return dest;
    }


    /**
     * Offset 12800 is the first byte after the block getAEDebugBE reads (20 + 12780).
     */
    public int[] getSphereFNumber() throws IOException {
        //12800
        mAeFile.seek(12800);

        // four consecutive little-endian shorts
        byte[] tmp = new byte[2];
        mAeFile.read(tmp);
        // Little-endian getShort: bytes 0x05 0x00 give 5, bytes 0xFF 0xFF give -1, and the sign
        // survives the widening to int below.
        short aeData0 = ByteBuffer.wrap(tmp).order(BYTE_ORDER).getShort();

        mAeFile.read(tmp);
        short aeData1 = ByteBuffer.wrap(tmp).order(BYTE_ORDER).getShort();
        mAeFile.read(tmp);
        short aeData2 = ByteBuffer.wrap(tmp).order(BYTE_ORDER).getShort();
        mAeFile.read(tmp);
        short aeData3 = ByteBuffer.wrap(tmp).order(BYTE_ORDER).getShort();

        return new int[]{aeData0, aeData1, aeData2, aeData3};
    }

    /**
     * Offsets 0, 4 and 8 hold the three values and the raw block starts at 12; the rear file read
     * by the *2 getters uses the same layout.
     */
    public int getOB1() throws IOException {
        return readLong2Rational(0, mPreFFile);
    }

    public int getAnalogGain1() throws IOException {
        return readLong2Rational(4, mPreFFile);
    }

    public int getDigitalGain1() throws IOException {
        return readLong2Rational(8, mPreFFile);
    }

    public byte[] getPreproF_DebugBE() throws IOException {
        final byte[] dest = new byte[PREPRO_F_DEBUG_SIZE];
        mPreFFile.seek(12);
        mPreFFile.read(dest);

        return dest;
    }

    public int getOB2() throws IOException {
        return readLong2Rational(0, mPreRFile);
    }

    public int getAnalogGain2() throws IOException {
        return readLong2Rational(4, mPreRFile);
    }

    public int getDigitalGain2() throws IOException {
        return readLong2Rational(8, mPreRFile);
    }

    public byte[] getPreproR_DebugBE() throws IOException {
        final byte[] dest = new byte[PREPRO_R_DEBUG_SIZE];
        mPreRFile.seek(12);
        mPreRFile.read(dest);

        return dest;
    }

    /**
     * Decodes 4 bytes at pos as two little-endian 16-bit halves, the first becoming the high half,
     * and leaves the file pointer at pos + 4.
     */
    private int readLong2Rational(long pos, RandomAccessFile date) throws IOException {
        // swap the two bytes of each 16-bit half, then read as a big-endian int
        date.seek(pos);

        byte all00 = date.readByte();
        byte all01 = date.readByte();
        byte all02 = date.readByte();
        byte all03 = date.readByte();

        // Example: file bytes 0x01 0x02 0x03 0x04 become 0x02 0x01 0x04 0x03, read as 0x02010403.
        final byte[] tmp = {all01, all00,
                all03, all02};
        Timber.v("readLong2Rational %02x %02x %02x %02x",
                all01, all00,
                all03, all02);
        // ByteBuffer reads big-endian by default, so a first half of 0x8000 or more yields a
        // negative int.
        return ByteBuffer.wrap(tmp).getInt();
    }


}

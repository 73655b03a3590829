/*
 * Parses a sensor record of 16 header bytes plus fixed-size units into GyroData samples, each
 * decoded with the header's byte order. The bounds match FrameTimestampDatas. getDataFromTimestamp
 * keeps mCurrentIndex between calls, so its result depends on the order in which timestamps are
 * asked for.
 */
package com.galvitro.converterlibrary.utils;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * ジャイロセンサデータ
 */
public class GyroSensorDatas {

    /**
     * タイムスタンプヘッダのサイズ
     */
    private static final int SENSOR_DATA_HEADER_SIZE = 16;

    /**
     * データに含まれるデータ
     */
    private ArrayList<GyroData> mGyroDatas = new ArrayList<GyroData>();
    /**
     * 現在のインデクス
     */
    private int mCurrentIndex = 0;

    /**
     * タイムスタンプヘッダ
     */
    private SensorDataHeader mHeader = null;

    /**
     * コンストラクタ
     *
     * @param rawData データ
     */
    public GyroSensorDatas(byte[] rawData) {

        Timber.d("rawData size = %d", rawData.length);
        byte[] headerRaw = new byte[SENSOR_DATA_HEADER_SIZE];
        System.arraycopy(rawData, 0, headerRaw, 0, SENSOR_DATA_HEADER_SIZE);
        mHeader = new SensorDataHeader(headerRaw);

        short unitSize = mHeader.getUnitSize();
        int availableCount = unitSize > 0
                ? (rawData.length - SENSOR_DATA_HEADER_SIZE) / unitSize : 0;

        // Each unit must hold at least 24 bytes, since GyroData reads four floats and a long; e.g.
        // 88 bytes with unitSize 24 give (88 - 16) / 24 = 3 samples, even with a header count of
        // 5.
        for (int i = 0; i < mHeader.getCount() && i < availableCount; i++) {
            byte[] unit = new byte[unitSize];
            try {
                int offset = i * unitSize + SENSOR_DATA_HEADER_SIZE;
                System.arraycopy(rawData, offset, unit, 0, unitSize);
            } catch (Exception e) {
                Timber.e(e);
            }
            mGyroDatas.add(new GyroData(unit, mHeader.getOrder()));
        }
    }

    /**
     * ジャイロデータを取得
     *
     * @param index データのインデクス
     */
    public GyroData getData(int index) {
        if (mGyroDatas != null && index < mGyroDatas.size()) {
            return mGyroDatas.get(index);
        } else {
            return null;
        }
    }

    /**
     * データ数を取得
     *
     * @return サイズ
     */
    public int getSize() {
        return mGyroDatas.size();
    }

    /**
     * データリストを取得
     * @return データリスト
     */
    public ArrayList<GyroData> getDatas() {
        // Returns the list field itself, so changes made through it are seen by getData and
        // getDataFromTimestamp.
        return mGyroDatas;
    }


    /**
     * タイムスタンプに紐づいたデータを取得
     *
     * @param timestamp タイムスタンプ
     * @return ジャイロデータ
     */
    public GyroData getDataFromTimestamp(long timestamp) {
        if (mGyroDatas.size() <= 0) {
            return null;
        }

        // XXX 	最適化必須
        for (int i = mCurrentIndex; i < mGyroDatas.size(); i++) {
            // The scan stops at the first sample later than timestamp, or at the last sample if
            // none is later.
            if (mGyroDatas.get(i).getTimestamp() > timestamp || i >= mGyroDatas.size() - 1) {
                // The saved position becomes six before the stop point, clamped to 1..size, and
                // the sample before it is returned: e.g. a stop at i = 20 saves 14 and returns
                // index 13, and a stop at i = 3 saves 1 and returns index 0.
                mCurrentIndex = i + (-6);
                if (mCurrentIndex < 1) {
                    mCurrentIndex = 1;
                }
                if (mCurrentIndex > mGyroDatas.size()) {
                    mCurrentIndex = mGyroDatas.size();
                }
                break;
            }

        }
        return mGyroDatas.get(mCurrentIndex - 1);
    }
}

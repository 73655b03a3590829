/*
 * Parses a sensor record of 16 header bytes followed by fixed-size units into a list of
 * timestamps. The header's getCount, getUnitSize and getOrder values bound the loop, set each
 * unit's length and set the byte order. Each unit's first 8 bytes are read as a long in that order
 * and stored with mTimestampOffset added, and getData and getSize read the list afterwards.
 */
package com.galvitro.converterlibrary.utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * フレームのタイムスタンプ用のデータ
 */
public class FrameTimestampDatas {

    /**
     * タイムスタンプヘッダのサイズ
     */
    private static final int SENSOR_DATA_HEADER_SIZE = 16;

    /**
     * タイムスタンプヘッダ
     */
    private SensorDataHeader mHeader = null;
    /**
     * タイムスタンプのリスト
      */
    private List<Long> mFrameTimestamp = new ArrayList<Long>();

    /**
     * タイムスタンプに加えるオフセット
     */
    private long mTimestampOffset = 4000000;

    /**
     * コンストラクタ
     *
     * @param rawData タイムスタンプを含むバイトデータ
     */
    public FrameTimestampDatas(byte[] rawData) {
        Timber.tag("Stabilize").d("FrameTimestampDatas rawData size = %d", rawData.length);

        // ヘッダをデータから取得
        byte[] headerRaw = new byte[SENSOR_DATA_HEADER_SIZE];
        // rawData must hold at least 16 bytes, or this copy throws.
        System.arraycopy(rawData, 0, headerRaw, 0, SENSOR_DATA_HEADER_SIZE);
        mHeader = new SensorDataHeader(headerRaw);

        // データ単位のサイズを取得
        short unitSize = mHeader.getUnitSize();

        Timber.tag("Stabilize").d("Size = %d, unitSize = %d, rate = %d"
                    , mHeader.getCount(), unitSize, mHeader.getSamplingRate());

        // データに実際に含まれるユニット数
        int availableCount = unitSize > 0
                ? (rawData.length - SENSOR_DATA_HEADER_SIZE) / unitSize : 0;

        // ヘッダ以外のデータを取得し、ヘッダに記述されたものと単位に応じてパースする
        for (int i = 0; i < mHeader.getCount() && i < availableCount; i++) {
            // The loop stops at the smaller of the header count and the whole units that fit: e.g.
            // 100 bytes with unitSize 8 give (100 - 16) / 8 = 10, so a header count of 12 still
            // yields 10 timestamps, and a unitSize of 0 or less yields none.
            byte[] unit = new byte[unitSize];
            try {
                // ユニットサイズ毎にコピー
                int offset = i * unitSize + SENSOR_DATA_HEADER_SIZE;
                System.arraycopy(rawData, offset, unit, 0, unitSize);
            } catch (Exception e) {
                Timber.e(e);
            }

            // ユニット毎にパースして格納
            ByteBuffer buf = ByteBuffer.wrap(unit);
            // getLong needs a unitSize of at least 8; a shorter unit throws
            // BufferUnderflowException.
            buf.order(mHeader.getOrder());
            mFrameTimestamp.add(buf.getLong()+mTimestampOffset);
            Timber.tag("Stabilize").d("FrameTimeStamp: %d", mFrameTimestamp.get(mFrameTimestamp.size() - 1));

        }
    }

    /**
     * 記録されたタイムスタンプを取得
     *
     * @param index インデクス
     * @return タイムスタンプ値
     */
    public long getData(int index) {
        // Any index at or past the end returns 0 instead of throwing.
        if (mFrameTimestamp != null && index < mFrameTimestamp.size()) {
            return mFrameTimestamp.get(index);
        } else {
            return 0;
        }
    }

    /**
     * タイムスタンプデータのサイズを取得
     *
     * @return サイズ
     */
    public int getSize() {
        return mFrameTimestamp.size();
    }
}

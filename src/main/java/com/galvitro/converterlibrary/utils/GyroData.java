package com.galvitro.converterlibrary.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ジャイロデータ
 */
public class GyroData {
    /**
     * タイムスタンプ
     */
    private long mTimestamp;
    /**
     * X値
     */
    private float mX;
    /**
     * Y値
     */
    private float mY;
    /**
     * Z値
     */
    private float mZ;

    /**
     * コンストラクタ
     *
     * @param unit  データ
     * @param order バイトオーダー
     */
    public GyroData(byte[] unit, ByteOrder order) {

        ByteBuffer buf = ByteBuffer.wrap(unit);
        buf.order(order);

        // The second float is stored as Z and the third as Y. Each unit needs at least 24 bytes:
        // four floats, then a long at offset 16. A shorter unit throws BufferUnderflowException.
        mX = buf.getFloat();
        mZ = buf.getFloat();
        mY = buf.getFloat();

        // 未使用の値を読み飛ばす
        buf.getFloat();

        mTimestamp = buf.getLong();
    }

    /**
     * タイムスタンプを取得
     *
     * @return タイムスタンプ
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * X値を取得
     *
     * @return X値
     */
    public float getX() {
        return mX;
    }

    /**
     * Y値を取得
     *
     * @return Y値
     */
    public float getY() {
        return mY;
    }

    /**
     * Z値を取得
     *
     * @return Z値
     */
    public float getZ() {
        return mZ;
    }

    /**
     * ベクタを取得
     *
     * @return ベクタ
     */
    public Vector3 getVec() {
        // Built in (X, Y, Z) order, not in the order the values were read.
        Vector3 vec = new Vector3(getX(), getY(), getZ());
        return vec;
    }

}

/*
 * Parses a binary block of accelerometer samples and turns them into tilt rotation matrices. load
 * reads a 48-byte header of twelve 4-byte fields, then 12-byte samples, smooths each axis with
 * FilterForAccAndGap, and weighs near-vertical samples to decide whether gravity lies mostly along
 * +Y or -Y, which sets _reverseVdst. Every other public method reads _header or _rawData, so load
 * must run first; _header stays null until then. axis corrects one sample,
 * axis_with_oversample_ratio averages a window of corrected samples, and acquire_tiltMatrix turns
 * that average into a rotation aligning gravity with a base axis.
 */
package cn.galvitro.dualfisheye.accelsensor;

import cn.galvitro.dualfisheye.DataConvertUtil;
import cn.galvitro.util.Matrix3;
import cn.galvitro.util.Vector3;

import java.util.ArrayList;
import java.util.List;

public class AccelSensorStreamEmbed {
    /**
     * Header of the block; the fields are signed 4-byte values, and body keeps every byte after
     * the 48-byte header.
     */
    private class TISPAccelSensorInfoHead {

        public int entries;

        public int revisionScale;
        public int revisionOffset;
        public int zAxisScale;

        public int offsetX;
        public int offsetY;
        public int offsetZ;
        public int flgZeroG;

        public int baseRate;
        public int oversampleRatio;

        public byte[] body; //TAccelSensorInfoの配列入ってる
        /**
         * bin must hold at least 48 bytes; the words at offsets 4 and 20 are copied but never
         * decoded.
         */
        public TISPAccelSensorInfoHead(byte[] bin) {
            byte[] entriesBin = new byte[4];
            byte[] reserved1Bin = new byte[4];
            byte[] revisionScaleBin = new byte[4];
            byte[] revisionOffsetBin = new byte[4];
            byte[] zAxisScaleBin = new byte[4];
            byte[] reserved2Bin = new byte[4];
            byte[] offsetXBin = new byte[4];
            byte[] offsetYBin = new byte[4];
            byte[] offsetZBin = new byte[4];
            byte[] flgZeroGBin = new byte[4];
            byte[] baseRateBin = new byte[4];
            byte[] oversampleRatioBin = new byte[4];
            // The twelve 4-byte fields sum to 48, so the body is bin.length - 48 bytes; a shorter
            // bin gives a negative size, which load rules out first.
            byte[] bodyBin = new byte[bin.length-(entriesBin.length+reserved1Bin.length+revisionScaleBin.length+revisionOffsetBin.length+zAxisScaleBin.length+reserved2Bin.length+offsetXBin.length+offsetYBin.length+offsetZBin.length+flgZeroGBin.length+baseRateBin.length+oversampleRatioBin.length)];
            System.arraycopy(bin, 0, entriesBin, 0, entriesBin.length);
            System.arraycopy(bin, 4, reserved1Bin, 0, reserved1Bin.length);
            System.arraycopy(bin, 8, revisionScaleBin, 0, revisionScaleBin.length);
            System.arraycopy(bin, 12, revisionOffsetBin, 0, revisionOffsetBin.length);
            System.arraycopy(bin, 16, zAxisScaleBin, 0, zAxisScaleBin.length);
            System.arraycopy(bin, 20, reserved2Bin, 0, reserved2Bin.length);
            System.arraycopy(bin, 24, offsetXBin, 0, offsetXBin.length);
            System.arraycopy(bin, 28, offsetYBin, 0, offsetYBin.length);
            System.arraycopy(bin, 32, offsetZBin, 0, offsetZBin.length);
            System.arraycopy(bin, 36, flgZeroGBin, 0, flgZeroGBin.length);
            System.arraycopy(bin, 40, baseRateBin, 0, baseRateBin.length);
            System.arraycopy(bin, 44, oversampleRatioBin, 0, oversampleRatioBin.length);
            System.arraycopy(bin, 48, bodyBin, 0, bodyBin.length);

            entries = DataConvertUtil.byteToSInt(entriesBin,0);
            revisionScale = DataConvertUtil.byteToSInt(revisionScaleBin,0);
            revisionOffset = DataConvertUtil.byteToSInt(revisionOffsetBin,0);
            zAxisScale = DataConvertUtil.byteToSInt(zAxisScaleBin,0);
            offsetX = DataConvertUtil.byteToSInt(offsetXBin,0);
            offsetY = DataConvertUtil.byteToSInt(offsetYBin,0);
            offsetZ = DataConvertUtil.byteToSInt(offsetZBin,0);
            flgZeroG = DataConvertUtil.byteToSInt(flgZeroGBin,0);
            baseRate = DataConvertUtil.byteToSInt(baseRateBin,0);
            oversampleRatio = DataConvertUtil.byteToSInt(oversampleRatioBin,0);

            body = bodyBin;
        }
    }
    /**
     * One 12-byte sample: three signed axis readings, an unsigned geom value, a signed thermo
     * value and two ignored bytes.
     */
    class TAccelSensorInfo {
        public short x;
        public short y;
        public short z;
        /**
         * Stored as int because the unsigned 16-bit value can reach 65535, past the range of
         * short.
         */
        public int geom;
        public short thermo;
        public short reserve;
        /**
         * bin needs at least 12 bytes; bytes 10 and 11 are copied but reserve is always set to 0.
         */
        public TAccelSensorInfo(byte[] bin) {
            byte[] xBin = new byte[2];
            byte[] yBin = new byte[2];
            byte[] zBin = new byte[2];
            byte[] geomBin = new byte[2];
            byte[] thermoBin = new byte[2];
            byte[] reserveBin = new byte[2];
            System.arraycopy(bin, 0, xBin, 0, xBin.length);
            System.arraycopy(bin, 2, yBin, 0, yBin.length);
            System.arraycopy(bin, 4, zBin, 0, zBin.length);
            System.arraycopy(bin, 6, geomBin, 0, geomBin.length);
            System.arraycopy(bin, 8, thermoBin, 0, thermoBin.length);
            System.arraycopy(bin, 10, reserveBin, 0, reserveBin.length);
            x = DataConvertUtil.byteToSShort(xBin,0);
            y = DataConvertUtil.byteToSShort(yBin,0);
            z = DataConvertUtil.byteToSShort(zBin,0);
            geom = DataConvertUtil.byteToUShort(geomBin,0);
            thermo = DataConvertUtil.byteToSShort(thermoBin,0);
            reserve = 0;
        }
    }


    /**
     * Holds one sample per header entry after a successful load, with x, y and z already replaced
     * by the filtered values.
     */
    protected List< TAccelSensorInfo > _rawData = new ArrayList<  TAccelSensorInfo >();

    /**
     * Replaced by each load call that passes the length check, even when that call then returns
     * false.
     */
    protected TISPAccelSensorInfoHead _header; //メタ情報

    /**
     * Returns false for a block under 48 bytes or an entry count that does not fit the body; a
     * failed call after the length check leaves an empty sample list.
     */
    public boolean load(byte[] bin) {

        if (bin.length < 48) {
            return false;
        }
        _header = new TISPAccelSensorInfoHead(bin);
        // Cleared before validation so a rejected block leaves no samples from an earlier load.
        _rawData.clear();
        _reverseVdst = false;
        // Each entry takes 12 bytes, so a 100-byte body allows at most 8 entries; a negative count
        // is also rejected.
        if (_header.entries < 0 || _header.entries > _header.body.length / 12) {
            return false;
        }
        short[] a_X = new short[_header.entries];
        short[] a_Y = new short[_header.entries];
        short[] a_Z = new short[_header.entries];

        for (int i = 0; i < _header.entries; ++i) {
            byte[] entryBin = new byte[12];
            System.arraycopy(_header.body, 12*i, entryBin, 0, 12);
            TAccelSensorInfo info = new TAccelSensorInfo(entryBin);
            _rawData.add(info);
            a_X[i] = info.x;
            a_Y[i] = info.y;
            a_Z[i] = info.z;
        }

        {
            // The filtered doubles are cast back to short below, so any fraction is dropped.
            double[] d_X = FilterForAccAndGap.filterForAcc(a_X);
            double[] d_Y = FilterForAccAndGap.filterForAcc(a_Y);
            double[] d_Z = FilterForAccAndGap.filterForAcc(a_Z);
            for (int i = 0; i < _header.entries; ++i) {
                _rawData.get(i).x = (short) d_X[i];
                _rawData.get(i).y = (short) d_Y[i];
                _rawData.get(i).z = (short) d_Z[i];
            }
        }

        // Scores are summed over every sample using the corrected vector from axis, including
        // offsets and temperature correction.
        _positive_score = 0;
        _negative_score = 0;
        for (int i = 0; i < _rawData.size(); ++i) {
            Vector3 accel = axis(i);
            float rate = sideRate(accel);
            // sideRate above 2 means the X/Z part of the unit vector is under 0.5, so the sample
            // lies within 30 degrees of the Y axis; its rate is the weight, so steeper samples
            // count more.
            if (rate > 2.0) //inclination > 60deg
            {
                if (accel.getY() > 0.0) _positive_score += rate;
                if (accel.getY() < 0.0) _negative_score += rate;
            }

        }
        // The flag was cleared above, so only this load's samples decide it.
        if (_positive_score > _negative_score) _reverseVdst = true;

        // The loop adds exactly entries samples to the cleared list.
        if (_header.entries != _rawData.size()) { //一貫性エラー
            return false;
        }
        return true;
    }
    public int count() {
        return _rawData.size();
    }
    public int getBaseRate() {
        return _header.baseRate;
    }

    /**
     * Weighted votes from load for samples near -Y and near +Y.
     */
    protected float _negative_score;
    protected float _positive_score;
    /**
     * When true, tilt matrices use +Y as the base axis plus a half turn of roll instead of -Y.
     */
    protected boolean _reverseVdst = false;

    /**
     * Input is in tenths of a degree: 2700 becomes -900 and then -900/1800*PI = -PI/2.
     */
    protected static float to_rad(float data) {
        if (data > 1800.0f) data -= 3600.0f; //0~360 の値を -180~180 に直す
        return ((float) data / 1800.0f) * (float) Math.PI;
    }

    /**
     * Shifts the averaging window of axis_with_oversample_ratio by this many samples; it stays 0
     * unless set elsewhere.
     */
    protected int _offset; //サンプル位置の補正
    /**
     * Out-of-range indices are clamped to the first or last sample, and an empty list gives the
     * zero vector.
     */
    protected Vector3 axis(int i) {
        Vector3 accelerometer = new Vector3(0,0,0);
        if (_rawData.size() == 0) return accelerometer;
        if (i < 0) i = 0;
        if (i >= _rawData.size()) i = _rawData.size() - 1;
        TAccelSensorInfo rawdata = _rawData.get(i);

        accelerometer = new Vector3(
               (float)rawdata.x + _header.offsetX
            , (float)rawdata.y + _header.offsetY
            , (float)rawdata.z + _header.offsetZ
        );
        //温度によるZ軸補正
        if (_header.flgZeroG > 0) {
            // Integer arithmetic with ADJ_COEFFICIENT 100: revisionScale 10, thermo 200 and
            // revisionOffset 500 give (2000 + 500) / 100 = 25, so no correction.
            int temp = (_header.revisionScale * (rawdata.thermo) + _header.revisionOffset) / ADJ_COEFFICIENT;
            // Still integer maths before the cast: zAxisScale 50 and temp 15 give 50*10/100*16 =
            // 80, while temp 24 gives 50/100 = 0, so small differences vanish.
            float r = (float)((_header.zAxisScale * ( 25 - temp)) / ADJ_COEFFICIENT * 16);
            accelerometer = new Vector3(accelerometer.getX(), accelerometer.getY(), accelerometer.getZ() + r);
        }
        return accelerometer;
    }
    /**
     * COEFFICIENT must stay above ADJ_COEFFICIENT, because static fields initialise in text order;
     * ADJ_COEFFICIENT is computed once and does not follow later changes to COEFFICIENT.
     */
    static int COEFFICIENT = 10;
    static int ADJ_COEFFICIENT = 1000 / COEFFICIENT;
    /**
     * Returns 1 over the length of the X/Z part of the unit vector: (0,1,1) gives 1/0.707 = 1.41,
     * and a vector almost along Y reaches the clamp cap of 100000.
     */
    protected static float sideRate(Vector3 accelerometer) {

        Vector3 e =  accelerometer.divide(accelerometer.length());
        float leftRate = (float) Math.sqrt(e.getX() * e.getX() + e.getZ() * e.getZ());
        if (leftRate < 0.00001) leftRate = 0.00001f;
        leftRate = 1.0f / leftRate;
        return leftRate;
    }

    /**
     * Builds the rotation that turns the normalised gravity direction onto baseAxis; for a
     * near-zero input, or one parallel or opposite to baseAxis, the default Matrix3 is returned.
     */
    protected static Matrix3 tiltMatrix0WithAxis(Vector3 accelerometer, Vector3 baseAxis) {
        Matrix3 p_right = new Matrix3();
        if (accelerometer.length() < 0.0001) return p_right;

        // X and Z are swapped before normalising, so the rotation works in that reordered frame.
        Vector3 n = new Vector3(accelerometer.getZ(), accelerometer.getY(), accelerometer.getX());

        //重力の方向を基準軸に合わせる回転行列
        n = n.divide( n.length() );

        Vector3 rotateAxis = n.cross(baseAxis);
        if (rotateAxis.length() < 0.0001) {
            return p_right;
        }
        rotateAxis = rotateAxis.divide(rotateAxis.length());//normalize
        // n is already unit length, so c equals the length of baseAxis, which is 1 for both
        // callers.
        float c = (float) (n.length() * baseAxis.length());
        float cosAngle = (float) n.dot(baseAxis) / c;
        float sinAngle = (float) n.cross(baseAxis).length() / c;

        // The nine values follow the axis-angle rotation formula row by row; sinAngle comes from a
        // cross-product length, so it is never negative and the angle stays within 0 to PI.
        p_right = new Matrix3(
            rotateAxis.getX() * rotateAxis.getX() * (1 - cosAngle) + cosAngle,
            rotateAxis.getX() * rotateAxis.getY() * (1 - cosAngle) - rotateAxis.getZ() * sinAngle,
            rotateAxis.getZ() * rotateAxis.getX() * (1 - cosAngle) + rotateAxis.getY() * sinAngle,

            rotateAxis.getX() * rotateAxis.getY() * (1 - cosAngle) + rotateAxis.getZ() * sinAngle,
            rotateAxis.getY() * rotateAxis.getY() * (1 - cosAngle) + cosAngle,
            rotateAxis.getY() * rotateAxis.getZ() * (1 - cosAngle) - rotateAxis.getX() * sinAngle,

            rotateAxis.getZ() * rotateAxis.getX() * (1 - cosAngle) - rotateAxis.getY() * sinAngle,
            rotateAxis.getY() * rotateAxis.getZ() * (1 - cosAngle) + rotateAxis.getX() * sinAngle,
            rotateAxis.getZ() * rotateAxis.getZ() * (1 - cosAngle) + cosAngle

        );
        return p_right;
    }


    /**
     * The base axis depends on the orientation vote from load, so the result changes only after
     * load runs.
     */
    protected Matrix3   tiltMatrix0WithAxis(Vector3 accelerometer) {
        if (_reverseVdst) {
            Vector3 defaultVec = new Vector3(0.0, 1.0, 0.0);
            Matrix3 p_right = tiltMatrix0WithAxis(accelerometer, defaultVec);
            // A half turn of roll, composed on the right, compensates for using +Y instead of -Y
            // as the base.
            Matrix3 p_right_enterance = Matrix3.rotateRoll(Math.PI);
            return p_right.multi(p_right_enterance);
        } else {
            Vector3 defaultVec = new Vector3(0.0, -1.0, 0.0);
            Matrix3 p_right = tiltMatrix0WithAxis(accelerometer, defaultVec);
            return p_right;
        }
    }

    /**
     * Applies a -PI/2 roll on the left of the gravity-aligned tilt.
     */
    protected Matrix3  tiltMatrix0WithAxis_shiftedN180(Vector3 accelerometerChunk) {
        Matrix3 p_skybox = tiltMatrix0WithAxis(accelerometerChunk);
        Matrix3 m = Matrix3.rotateRoll(-Math.PI/2);

        p_skybox = m.multi(p_skybox);
        return p_skybox;
    }
    /**
     * The same -PI/2 roll with no tilt, used by acquire_tiltMatrix when offset is -2.
     */
    protected  Matrix3 identity_shiftedN180() {
        Matrix3 m = Matrix3.rotateRoll(-Math.PI/2);
        return m;
    }
    /**
     * Averages corrected samples around index i * oversampleRatio: ratio 4, i 3, width 2 and
     * _offset 0 average samples 10 to 14, five in all, with both ends clamped to the list.
     */
    public Vector3 axis_with_oversample_ratio( int i, int oversampleWidth) {
       //oversampleWidth +-してさらに平均する

        int index0 = i * _header.oversampleRatio;

        Vector3 _combinedRate = new Vector3(0.0f, 0.0f, 0.0f);

        {
            int from_g = index0 - oversampleWidth + _offset;
            if (from_g < 0) from_g = 0;
            if (from_g >= _rawData.size())
                from_g = _rawData.size() - 1;

            int to_ = index0 + oversampleWidth + _offset;
            if (to_ >= _rawData.size()) to_ = _rawData.size() - 1;

            // A window entirely before the first sample, or an empty list, yields the zero vector
            // instead of an average.
            if (to_ < 0) return _combinedRate; //to_はマイナスの可能性

            for (int j = from_g; j <= to_; ++j) {
                _combinedRate = _combinedRate.add(axis(j));
            }
            // Divides by the count left after clamping, so a window cut at either end still yields
            // a mean.
            _combinedRate = _combinedRate.divide((float)(to_ - from_g + 1));

        }
        return _combinedRate;
    }
    /**
     * Returns the geom value of the first sample of slot i without averaging, and 0 when that
     * index falls outside the list, which cannot be told apart from a stored 0.
     */
    public int compass_with_oversample_ratio(int i) {

        int index0 = i * _header.oversampleRatio;
        if (index0 < 0) return 0;

        if (index0 >= _rawData.size()) return 0;
        return _rawData.get(index0).geom;
    }

    /**
     * offset -2 gives the roll alone, -3 gives the default Matrix3, zero or more replaces id as
     * the slot index, and any other negative value keeps id.
     */
    public Matrix3 acquire_tiltMatrix(int id, int offset,int oversampleWidth) {
        Matrix3 p_skybox;
        switch (offset)
        {
            case -2:
                p_skybox = identity_shiftedN180();
                break;
            case -3:
                p_skybox = new Matrix3();
                break;
            default:
                if (offset >= 0)
                    id = offset;
                p_skybox = tiltMatrix0WithAxis_shiftedN180(axis_with_oversample_ratio( id , oversampleWidth ) );
                break;
        }
        return p_skybox;
    }
    /**
     * Rebuilds the tilt matrix from a reordering of the nine entries of toFloat, negating the last
     * three, to match the playback coordinate layout.
     */
    public Matrix3 acquire_tiltMatrixForPlay(int id, int offset,int oversampleWidth) {
        Matrix3 tiltMatrix_ves = acquire_tiltMatrix(id,offset,oversampleWidth);
        //再生用の座標系に並べ替える
        float[] f = tiltMatrix_ves.toFloat();
        Matrix3 tiltMatrix_play = new Matrix3(f[8], f[2], f[5], f[7], f[1], f[4],
            -f[6], -f[0],-f[3]) ;
        return tiltMatrix_play;
    }

}

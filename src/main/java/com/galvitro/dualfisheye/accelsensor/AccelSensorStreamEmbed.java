/*
 * Parses a binary accelerometer track and turns its samples into tilt rotation matrices. load()
 * must run first: it reads a 48-byte header and then 12-byte sample records, smooths each axis
 * through FilterForAccAndGap, and sets _reverseVdst from which way the near-vertical samples lean
 * along Y. axis() turns one stored sample into an offset-corrected vector.
 * axis_with_oversample_ratio() averages those vectors over a window, and the tiltMatrix helpers
 * build the rotation that aligns that average with a vertical reference. acquire_tiltMatrix() and
 * acquire_tiltMatrixForPlay() are the entry points that choose between fixed matrices and computed
 * ones.
 */
package com.galvitro.dualfisheye.accelsensor;

import com.galvitro.converterlibrary.utils.Matrix3;
import com.galvitro.converterlibrary.utils.Vector3;
import com.galvitro.dualfisheye.DataConvertUtil;

import java.util.ArrayList;
import java.util.List;
import com.galvitro.exiflibrary.dualfish.accelsensor.FilterForAccAndGap;

public class AccelSensorStreamEmbed {

    /**
     * Angles in to_rad use a full circle of 3600 units, so 1800 is half a turn.
     */
    private static final int MAX_CIRCUMFERENCE = 3600;
    private static final int HALF_CIRCUMFERENCE = MAX_CIRCUMFERENCE / 2;

    /**
     * One sample decoded from a 12-byte record: x, y and z at offsets 0, 2 and 4, geom at 6,
     * thermo at 8.
     */
    class TAccelSensorInfo {
        public short x;
        public short y;
        public short z;
        public int geom;
        public short thermo;
        public short reserve;

        /**
         * Expects at least 12 bytes. The bytes at offset 10 are copied, but reserve is always set
         * to 0.
         */
        public TAccelSensorInfo(byte[] mBytes) {
            byte[] trash4 = new byte[2];
            byte[] trash6 = new byte[2];
            byte[] trash8 = new byte[2];
            byte[] trash10 = new byte[2];
            byte[] trash12 = new byte[2];
            byte[] trash14 = new byte[2];
            System.arraycopy(mBytes, 0, trash4, 0, trash4.length);
            System.arraycopy(mBytes, 2, trash6, 0, trash6.length);
            System.arraycopy(mBytes, 4, trash8, 0, trash8.length);
            System.arraycopy(mBytes, 6, trash10, 0, trash10.length);
            System.arraycopy(mBytes, 8, trash12, 0, trash12.length);
            System.arraycopy(mBytes, 10, trash14, 0, trash14.length);
            x = DataConvertUtil.byteToSShort(trash4, 0);
            y = DataConvertUtil.byteToSShort(trash6, 0);
            z = DataConvertUtil.byteToSShort(trash8, 0);
            // geom is read as unsigned, so it is kept in an int to stay non-negative.
            geom = DataConvertUtil.byteToUShort(trash10, 0);
            thermo = DataConvertUtil.byteToSShort(trash12, 0);
            reserve = 0;
        }
    }

    /**
     * Holds one entry per record from the last load(). After load() the axis values are the
     * filtered ones, not the raw ones.
     */
    protected List<TAccelSensorInfo> _rawData = new ArrayList<>();


    /**
     * Header laid out as 4-byte fields at the offsets in the field comments. Offsets 4 and 20 are
     * skipped, and everything from offset 48 on is kept as the record body.
     */
    private class TISPAccelSensorInfoHead {
        public int entries;//0
        //4 byte reserve
        public int revisionScale;//8
        public int revisionOffset;//12
        public int zAxisScale;//16
        //4 byte reserve
        public int offsetX;//24
        public int offsetY;//28
        public int offsetZ;//32
        public int flgZeroG;//36
        public int baseRate;//40
        public int oversampleRatio;//44
        public byte[] body;


        /**
         * Needs mBytes.length >= 48; a shorter array makes the body size negative, which is why
         * load() checks the length first.
         */
        public TISPAccelSensorInfoHead(byte[] mBytes) {
            byte[] trash4 = new byte[4];
            byte[] trash8 = new byte[4];
            byte[] trash12 = new byte[4];
            byte[] trash16 = new byte[4];
            byte[] trash20 = new byte[4];
            byte[] trash24 = new byte[4];
            byte[] trash28 = new byte[4];
            byte[] trash32 = new byte[4];
            byte[] trash36 = new byte[4];
            byte[] trash40 = new byte[4];
            byte[] trash44 = new byte[4];
            byte[] trash48 = new byte[4];
            byte[] trashBody = new byte[mBytes.length - 48];
            System.arraycopy(mBytes, 0, trash4, 0, trash4.length);
            System.arraycopy(mBytes, 4, trash8, 0, trash8.length);
            System.arraycopy(mBytes, 8, trash12, 0, trash12.length);
            System.arraycopy(mBytes, 12, trash16, 0, trash16.length);
            System.arraycopy(mBytes, 16, trash20, 0, trash20.length);
            System.arraycopy(mBytes, 20, trash24, 0, trash24.length);
            System.arraycopy(mBytes, 24, trash28, 0, trash28.length);
            System.arraycopy(mBytes, 28, trash32, 0, trash32.length);
            System.arraycopy(mBytes, 32, trash36, 0, trash36.length);
            System.arraycopy(mBytes, 36, trash40, 0, trash40.length);
            System.arraycopy(mBytes, 40, trash44, 0, trash44.length);
            System.arraycopy(mBytes, 44, trash48, 0, trash48.length);
            System.arraycopy(mBytes, 48, trashBody, 0, trashBody.length);
            entries = DataConvertUtil.byteToSInt(trash4, 0);
            revisionScale = DataConvertUtil.byteToSInt(trash12, 0);
            revisionOffset = DataConvertUtil.byteToSInt(trash16, 0);
            zAxisScale = DataConvertUtil.byteToSInt(trash20, 0);
            offsetX = DataConvertUtil.byteToSInt(trash28, 0);
            offsetY = DataConvertUtil.byteToSInt(trash32, 0);
            offsetZ = DataConvertUtil.byteToSInt(trash36, 0);
            flgZeroG = DataConvertUtil.byteToSInt(trash40, 0);
            baseRate = DataConvertUtil.byteToSInt(trash44, 0);
            oversampleRatio = DataConvertUtil.byteToSInt(trash48, 0);
            body = trashBody;
        }

    }

    static int COEFFICIENT = 10;
    /**
     * Worked out as 1000 / 10 = 100; axis() divides its temperature terms by it in integer
     * arithmetic.
     */
    static int ADJ_COEFFICIENT = (1000 / COEFFICIENT);

    /**
     * Sums of sideRate weights for near-vertical samples with positive and negative Y; load()
     * compares them.
     */
    protected float _positive_score;
    protected float _negative_score;
    protected int _offset;
    /**
     * When true, the tilt is built against +Y plus a half-turn roll instead of against -Y.
     */
    protected boolean _reverseVdst = false;

    /**
     * Normalizes step and returns 1 / sqrt(x² + z²), so it grows as the vector nears the Y axis.
     * For example, (0, 1, 0.3) normalizes to z ≈ 0.287, giving about 3.48.
     */
    protected static float sideRate(Vector3 step) {
        float r = 0.0f;
        step = step.divide(step.length());
        r = (float) Math.sqrt(step.getX() * step.getX() + step.getZ() * step.getZ());
        // Caps the result at 100000 for a vector lying exactly on Y.
        if (r < 0.00001f)r = 0.00001f;
        r = 1.0f / r;
        return r;
    }

    protected TISPAccelSensorInfoHead _header;

    /**
     * Returns false when the input is under 48 bytes, when entries is negative, or when entries
     * needs more than the 12-byte records body holds. _header has already been replaced when the
     * entries check fails. _rawData is cleared at each load, so a second load replaces the
     * samples.
     */
    public boolean load(byte[] mBytes) {
        int result = 0;
        short[] rawX;
        short[] rawY;
        short[] rawZ;

        if (mBytes.length < 48) {
            return false;
        }
        _header = new TISPAccelSensorInfoHead(mBytes);
        _rawData.clear();
        _reverseVdst = false;
        if (_header.entries < 0 || _header.entries > _header.body.length / 12) {
            return false;
        }
        rawX = new short[_header.entries];
        rawY = new short[_header.entries];
        rawZ = new short[_header.entries];

        for (int i = 0; i < _header.entries; i++) {
            byte[] trash = new byte[12];
            System.arraycopy(_header.body, (i * 12), trash, 0, trash.length);
            TAccelSensorInfo mAccelSensorInfo = new TAccelSensorInfo(trash);
            _rawData.add(mAccelSensorInfo);

            rawX[i] = mAccelSensorInfo.x;
            rawY[i] = mAccelSensorInfo.y;
            rawZ[i] = mAccelSensorInfo.z;
        }
        //filter決定ここから
        double[] nx;
        double[] ny;
        double[] nz;

        // Each axis is filtered as a whole series, so one sample's value depends on its
        // neighbours.
        nx = FilterForAccAndGap.filterForAcc(rawX);
        ny = FilterForAccAndGap.filterForAcc(rawY);
        nz = FilterForAccAndGap.filterForAcc(rawZ);

        for (int i = 0; i < _header.entries; i++) {
            // The cast drops the fractional part of each filtered value.
            _rawData.get(i).x = (short) (nx[i]);
            _rawData.get(i).y = (short) (ny[i]);
            _rawData.get(i).z = (short) (nz[i]);
        }
        //filter決定ここまで

        _positive_score = 0.0f;
        _negative_score = 0.0f;
        // Only samples with weight above 2 count, meaning their normalized xz part is under 0.5
        // (within about 30 degrees of the Y axis). Samples that lean further add nothing to either
        // score.
        for (int i = 0; i < _rawData.size(); ++i) {
            Vector3 vdst = axis(i);
            float w = sideRate(vdst);
            if (w > 2) {
                if (vdst.getY() > 0)
                    _positive_score += w;
                if (vdst.getY() < 0)
                    _negative_score += w;
            }

        }
        // A tie, including no qualifying samples at all, leaves _reverseVdst false.
        if (_positive_score > _negative_score) {
            _reverseVdst = true;
        }

        // Always true once the samples are read, because _rawData is cleared at each load.
        if (_header.entries == _rawData.size()) {
            result = 1;
        }
        return result == 1;
    }

    public int count() {
        return _rawData.size();
    }

    public int getBaseRate() {
        return _header.baseRate;
    }

    /**
     * Returns the zero vector when there are no samples, and clamps i into range, so callers may
     * pass any index.
     */
    protected Vector3 axis(int i) {
        Vector3 r = new Vector3(0, 0, 0);
        if (_rawData.size() == 0)
            return r;
        if (i < 0) i = 0;
        if (i >= _rawData.size())i = _rawData.size() - 1;
        TAccelSensorInfo info = _rawData.get(i);
        // The header offsets are added to the filtered readings before any correction.
        Vector3 accel = new Vector3((float) info.x + _header.offsetX, (float) info.y + _header.offsetY, (float) info.z + _header.offsetZ);

        if (_header.flgZeroG > 0) {
            // temperature-dependent zero-g correction of the z axis
            int t = (_header.revisionScale * info.thermo + _header.revisionOffset) / ADJ_COEFFICIENT;
            float z;
            z = (_header.zAxisScale * (25   - t) / ADJ_COEFFICIENT) * 16;
            accel = new Vector3(accel.getX(), accel.getY(), accel.getZ() + z);
        }

        return accel;
    }

    /**
     * Builds a Rodrigues rotation of angle θ about unit axis k = v0 × axe1, in the form cosθ·I +
     * sinθ·[k]× + (1 − cosθ)·kkᵀ, written out row by row.
     */
    protected static Matrix3 tiltMatrix0WithAxis(Vector3 axe0, Vector3 axe1) {
        Matrix3 result = Matrix3.identity();
        if (axe0.length() < 0.0001)
            return result;
        // x and z are swapped before normalizing, so the sample frame is mapped into the frame of
        // axe1.
        Vector3 v0 = new Vector3(axe0.getZ(), axe0.getY(), axe0.getX());
        v0 = v0.divide(v0.length());

        Vector3 axis = v0.cross(axe1);
        // When v0 and axe1 are parallel or opposite, the cross product vanishes and identity is
        // returned.
        if (axis.length() < 0.0001)
            return result;
        axis = axis.divide(axis.length());
        // v0 is unit length here, so f is just |axe1|; dividing by it gives the cosine and sine of
        // the angle between them.
        float f = (float) ((v0.length()) * (axe1.length()));
        float cos_ = (float) v0.dot(axe1) / f;
        float sin_ = (float) v0.cross(axe1).length() / f;

        Matrix3 a = new Matrix3(
                axis.getX() * axis.getX() * (1 - cos_) + cos_, axis.getX() * axis.getY() * (1 - cos_) - axis.getZ() * sin_, axis.getZ() * axis.getX() * (1 - cos_) + axis.getY() * sin_,
                axis.getX() * axis.getY() * (1 - cos_) + axis.getZ() * sin_, axis.getY() * axis.getY() * (1 - cos_) + cos_, axis.getY() * axis.getZ() * (1 - cos_) - axis.getX() * sin_,
                axis.getZ() * axis.getX() * (1 - cos_) - axis.getY() * sin_, axis.getY() * axis.getZ() * (1 - cos_) + axis.getX() * sin_, axis.getZ() * axis.getZ() * (1 - cos_) + cos_
        );

        result = a;

        return result;
    }

    /**
     * Chooses the reference direction from _reverseVdst as set by the last load().
     */
    protected Matrix3 tiltMatrix0WithAxis(Vector3 axe0) {
        Matrix3 r = null;

        if (!_reverseVdst) {
            r = tiltMatrix0WithAxis(axe0, new Vector3(0, -1, 0));
        }
        else{
            r = tiltMatrix0WithAxis(axe0, new Vector3(0, 1, 0));
            // The half-turn roll makes up for aligning to +Y instead of -Y.
            r = r.multi(Matrix3.rotateRoll(Math.PI));
        }
        return r;
    }

    /**
     * Prepends a roll of -π/2 to the tilt matrix.
     */
    protected Matrix3 tiltMatrix0WithAxis_shiftedN180(Vector3 axe0) {
        Matrix3 m;
        m = tiltMatrix0WithAxis(axe0);
        m = Matrix3.rotateRoll(-Math.PI / 2).multi(m);
        return m;
    }

    /**
     * Equals the shifted tilt matrix applied to identity; it is used when no tilt is wanted.
     */
    protected Matrix3 identity_shiftedN180() {
        return Matrix3.rotateRoll(-Math.PI / 2);
    }

    /**
     * Frame index i maps to sample i × oversampleRatio. _offset (0 unless assigned) shifts the
     * window. For example, with ratio 4, i 10 and width 2, samples 38 to 42 are averaged. The ends
     * are clamped, so near the last sample fewer are averaged.
     */
    public Vector3 axis_with_oversample_ratio(int i, int width) {
        i *= _header.oversampleRatio;
        Vector3 r = new Vector3(0, 0, 0);
        int kernel_start_i = i - width + _offset;
        if (kernel_start_i < 0)kernel_start_i = 0;
        if (kernel_start_i >= _rawData.size())kernel_start_i = _rawData.size() - 1;
        int kernel_end_i = i + width + _offset;
        if (kernel_end_i >= _rawData.size())kernel_end_i = _rawData.size() - 1;
        // Empty data clamps both ends to -1, which lands here and yields the zero vector.
        if (kernel_end_i < 0)return r;
        for (int i_p = kernel_start_i; i_p <= kernel_end_i; ++i_p) {
            Vector3 v = axis(i_p);
            r = r.add(v);
        }
        // Divides by the number of samples actually summed after clamping, not by 2 × width + 1.
        r = r.divide((float) (kernel_end_i - kernel_start_i + 1));
        return r;
    }

    /**
     * Reads geom from the sample at i × oversampleRatio, or returns 0 when that index is out of
     * range.
     */
    public int compass_with_oversample_ratio(int i) {
        i *= _header.oversampleRatio;
        if (i < 0 || i >= _rawData.size()) return 0;
        TAccelSensorInfo info = _rawData.get(i);
        return info.geom;
    }

    /**
     * manual_axis -3 gives identity, and -2 gives the shifted identity. Any value >= 0 pins the
     * frame to that number, and any other negative uses current_frame_number.
     */
    public Matrix3 acquire_tiltMatrix(int current_frame_number, int manual_axis, int width) {
        Matrix3 c = null;
        if (manual_axis == -3) {
            c = Matrix3.identity();
        } else if (manual_axis == -2) {
            c = identity_shiftedN180();
        } else {
            // A non-negative manual_axis replaces the frame number, so the same matrix comes back
            // for every frame.
            if (manual_axis >= 0)current_frame_number = manual_axis;

            Vector3 axe0 = axis_with_oversample_ratio(current_frame_number, width);
            c = tiltMatrix0WithAxis_shiftedN180(axe0);
        }
        return c;
    }

    /**
     * Each new row gathers the toFloat() entries that share one index remainder mod 3 (2, then 1,
     * then 0), and the third row is negated. The entries are reordered, not recomputed.
     */
    public Matrix3 acquire_tiltMatrixForPlay(int current_frame_number, int manual_axis, int width) {
        Matrix3 m1 = acquire_tiltMatrix(current_frame_number, manual_axis, width);
        float[] floatArray = m1.toFloat();
        return new Matrix3(
                floatArray[8], floatArray[2], floatArray[5],
                floatArray[7], floatArray[1], floatArray[4],
                -floatArray[6], -floatArray[0], -floatArray[3]
        );
    }

    /**
     * Values above 1800 are wrapped to negative first, so 2700 becomes -900 and returns -π/2.
     */
    protected static float to_rad(float angle) {
        angle = (angle > HALF_CIRCUMFERENCE ? angle - MAX_CIRCUMFERENCE : angle);
        return angle / HALF_CIRCUMFERENCE * (float) Math.PI;
    }

}

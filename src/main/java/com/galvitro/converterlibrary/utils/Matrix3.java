/*
 * A 3x3 double matrix with row-major entries m11..m33, used for rotations. Static factories build
 * the identity and single-axis rotations, multi multiplies by another matrix or a column vector,
 * and toInverted, toVector and multi5 turn a matrix into its inverse or into angle triples.
 * multi2, multi3 and multi4 chain these steps to re-express an inverted rotation. No public method
 * changes the receiver's entries, and toFloat and toFloatForUniform export row-major and
 * column-major float arrays.
 */
package com.galvitro.converterlibrary.utils;

import static java.lang.Math.PI;
import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * 3ｘ3の行列
 */

public class Matrix3 {
    /**
     * エントリ
     */
    private double m11, m12, m13;
    private double m21, m22, m23;
    private double m31, m32, m33;

    /**
     * コンストラクタ
     *
     * @param m11 エントリ
     * @param m12 エントリ
     * @param m13 エントリ
     * @param m21 エントリ
     * @param m22 エントリ
     * @param m23 エントリ
     * @param m31 エントリ
     * @param m32 エントリ
     * @param m33 エントリ
     */
    public Matrix3(double m11, double m12, double m13
            , double m21, double m22, double m23
            , double m31, double m32, double m33) {
        this.m11 = m11;
        this.m12 = m12;
        this.m13 = m13;

        this.m21 = m21;
        this.m22 = m22;
        this.m23 = m23;

        this.m31 = m31;
        this.m32 = m32;
        this.m33 = m33;
    }

    /**
     * コンストラクタ
     *
     * @param array エントリの配列
     */
    public Matrix3(float[] array) {
        // Reads array[0..8] as rows in order; fewer than nine entries throw
        // ArrayIndexOutOfBoundsException, and extra entries are ignored.
        this.m11 = array[0];
        this.m12 = array[1];
        this.m13 = array[2];

        this.m21 = array[3];
        this.m22 = array[4];
        this.m23 = array[5];

        this.m31 = array[6];
        this.m32 = array[7];
        this.m33 = array[8];
    }

    /**
     * 単位行列で初期化
     */
    private Matrix3() {
        this.m11 = 1.0;
        this.m12 = 0.0;
        this.m13 = 0.0;

        this.m21 = 0.0;
        this.m22 = 1.0;
        this.m23 = 0.0;

        this.m31 = 0.0;
        this.m32 = 0.0;
        this.m33 = 1.0;
    }

    /**
     * 単位行列を作成
     *
     * @return 単位行列
     */
    public static Matrix3 identity() {
        return new Matrix3();
    }

    /**
     * roll方向の回転行列を取得
     *
     * @param r ラジアン
     * @return 回転行列
     */
    public static Matrix3 rotateRoll(double r) {
        double cosA = cos(r);
        double sinA = sin(r);
        // Rotation about the z axis: r = PI/2 maps the vector (1, 0, 0) to (0, 1, 0).
        return new Matrix3(cosA, -sinA, 0.0, sinA, cosA, 0.0, 0.0, 0.0, 1.0);
    }

    /**
     * yaw方向の回転行列を取得
     *
     * @param r ラジアン
     * @return 回転行列
     */
    public static Matrix3 rotateYaw(double r) {
        double cosB = cos(r);
        double sinB = sin(r);
        // Rotation about the y axis with +sinB in m13, so r = PI/2 maps (0, 0, 1) to (1, 0, 0).
        return new Matrix3(cosB, 0.0, sinB, 0.0, 1.0, 0.0, -sinB, 0.0, cosB);
    }

    /**
     * pitchの回転行列を取得
     *
     * @param r ラジアン
     * @return 回転行列
     */
    public static Matrix3 rotatePitch(double r) {
        double cosG = cos(r);
        double sinG = sin(r);
        // Rotation about the x axis: r = PI/2 maps (0, 1, 0) to (0, 0, 1).
        return new Matrix3(1.0, 0.0, 0.0, 0.0, cosG, -sinG, 0.0, sinG, cosG);
    }

    /**
     * 回転行列の計算
     *
     * @return 回転行列
     */
    // TODO ここは変更し、最適化しても良さそう
    public Matrix3 multi2() {
        Matrix3 base= this.toInverted();
        Matrix3 r90 = rotatePitch(PI/2);
        Matrix3 r90z = rotateRoll(PI/2);
        Matrix3 r_90z = rotateRoll(-PI/2);
        Matrix3 r_90 =  rotatePitch(-PI/2);

        // r_90 times r_90z is the inverse of r90z times r90, so with P = r90z * r90 the result is
        // P^-1 * base * P, the inverted matrix conjugated by P.
        Matrix3 result = r_90.multi(r_90z).multi(base).multi(r90z).multi(r90);
        return result;
    }

    /**
     * 回転行列の乗算
     *
     * @param grotation 回転
     * @return　回転行列
     */
    public Matrix3 multi3(double grotation) {
        Matrix3 base= this.toInverted();
        Matrix3 r90 = rotatePitch(PI/2);
        Matrix3 r90z = rotateRoll(PI/2);
        Matrix3 r_90z = rotateRoll(-PI/2);
        Matrix3 r_90 =  rotatePitch(-PI/2);
        Matrix3 r_g =  rotateRoll(grotation);

        // Same conjugation as multi2, P^-1 * base * rotateRoll(grotation) * P, with the extra z
        // rotation placed right after the inverse; grotation = 0 gives the multi2 result.
        Matrix3 result = r_90.multi(r_90z).multi(base).multi(r_g).multi(r90z).multi(r90);
        return result;
    }

    /**
     * Rebuilds a rotation from the angles of the inverted matrix: toVector's x, y and z slots feed
     * rotatePitch, rotateRoll and a negated rotateYaw, multiplied in that order. For the identity
     * all three angles are 0 and the result is the identity.
     */
    public Matrix3 multi4() {
        //　回転行列から回転を求める場合、素の回転行列状態でしか有効ではない、このため、逆回転させた回転行列を作成する。これとの差分を求める。
        Matrix3 inverted_matrix = toInverted();
        Vector3 rotation = inverted_matrix.toVector();
        Matrix3 grot = rotateRoll(rotation.getY());
        Matrix3 yrot = rotateYaw(-rotation.getZ());
        Matrix3 rrot = rotatePitch(rotation.getX());
        return rrot.multi(grot).multi(yrot);
    }

    /**
     * 回転行列から回転を求める
     **/
    public Vector3 multi5() {
        //　回転行列から回転を求める場合、素の回転行列状態でしか有効ではない、このため、逆回転させた回転行列を作成する。これとの差分を求める。

        Matrix3 inverted_matrix = toInverted();
        double pitch, roll, yaw;

        // TODO 各値チェックしているので高速化する必要あり
        if (inverted_matrix.m23 >= 1) {
            // m23 at or above 1 puts asin(-m23) at or past -1, so pitch is pinned to -PI/2, roll
            // is fixed at 0 and only yaw is recovered, from m11 and m12.
            pitch = -PI / 2;
            roll = 0.0;
            yaw = -atan2(-inverted_matrix.m12, inverted_matrix.m11);
        } else if (inverted_matrix.m23 <= -1) {
            pitch = PI / 2;
            roll = 0.0;
            yaw = -atan2(-inverted_matrix.m12, inverted_matrix.m11);
        } else {
            pitch = asin(-inverted_matrix.m23);
            yaw = atan2(inverted_matrix.m13, inverted_matrix.m33);
            roll = atan2(inverted_matrix.m21, inverted_matrix.m22);
        }
        // The order here is (pitch, yaw, roll), unlike toVector, which returns (yaw, pitch, roll).
        return new Vector3(pitch, yaw, roll);
    }

    /**
     * 逆行列を求める
     *
     * @return 逆行列
     */
    private Matrix3 toInverted() {
        Matrix3 inverse = new Matrix3();
        // These entries are the adjugate (transposed cofactors); dividing by the determinant below
        // gives the inverse. For a pure rotation det is 1 and the result equals transpose().
        inverse.m11 = m22 * m33 - m23 * m32;
        inverse.m12 = -(m12 * m33 - m13 * m32);
        inverse.m13 = m12 * m23 - m13 * m22;

        inverse.m21 = -(m21 * m33 - m23 * m31);
        inverse.m22 = m11 * m33 - m13 * m31;
        inverse.m23 = -(m11 * m23 - m13 * m21);

        inverse.m31 = m21 * m32 - m22 * m31;
        inverse.m32 = -(m11 * m32 - m12 * m31);
        inverse.m33 = m11 * m22 - m12 * m21;

        double det = (m11 * m22 * m33 + m12 * m23 * m31 + m13 * m21 * m32) - (m13 * m22 * m31 + m12 * m21 * m33 + m11 * m23 * m32);
        // A zero determinant skips the division, so a singular matrix returns its adjugate
        // unchanged instead of failing.
        if (det != 0) {
            inverse.m11 /= det;
            inverse.m12 /= det;
            inverse.m13 /= det;
            inverse.m21 /= det;
            inverse.m22 /= det;
            inverse.m23 /= det;
            inverse.m31 /= det;
            inverse.m32 /= det;
            inverse.m33 /= det;
        }

        return inverse;
    }

    /**
     * ベクタに変換し角度を取得
     *
     * @return 自身が回転行列であるとして、回転のベクタを返す
     */
    public Vector3 toVector() {
        double pitch; // r
        double roll; // g
        double yaw; // b

        // pitchを計算
        int compareTo1 = Double.compare(this.m31, 1.0);
        int compareToMinus1 = Double.compare(this.m31, -1.0);
        // m31が-1より大きく1より小さい場合のみ通常の計算を行う
        if (compareTo1 == 0 || compareToMinus1 == 0 || compareTo1 == compareToMinus1) {
            // Reached when m31 is at or beyond ±1, or is NaN, because Double.compare orders NaN
            // above 1.0. -1 and below give -PI/2; every other case here gives PI/2.
            if (compareToMinus1 <= 0) {
                pitch = -PI / 2;
                // At the limits roll is fixed at 0 and yaw is taken from m12 and m13 alone.
                yaw = 0 + atan2(this.m12, this.m13);
                roll = 0;
            } else {
                pitch = PI / 2;
                yaw = -0 + atan2(-this.m12, -this.m13);
                roll  = 0;
            }

        } else {
            // With m31 strictly inside (-1, 1), cos(pitch) is positive, so dividing both atan2
            // arguments by it leaves the angles unchanged. For example, rotateRoll(0.3) gives m31
            // = 0, pitch 0, roll atan2(sin 0.3, cos 0.3) = 0.3 and yaw 0.
            pitch = asin(this.m31);
            roll = atan2((this.m21 / cos(pitch)), (this.m11 / cos(pitch)));
            yaw = atan2((this.m32 / cos(pitch)), (this.m33 / cos(pitch)));
        }

        Vector3 deg = new Vector3(yaw, pitch, roll);
        return deg;
    }

    /**
     * 行列で乗算
     *
     * @param other 乗数
     * @return 乗算結果
     */
    public Matrix3 multi(Matrix3 other) {
        Matrix3 ret = new Matrix3();
        // Row-by-column product this * other, so when the result multiplies a column vector,
        // a.multi(b) applies b first.
        ret.m11 = m11 * other.m11 + m12 * other.m21 + m13 * other.m31;
        ret.m12 = m11 * other.m12 + m12 * other.m22 + m13 * other.m32;
        ret.m13 = m11 * other.m13 + m12 * other.m23 + m13 * other.m33;

        ret.m21 = m21 * other.m11 + m22 * other.m21 + m23 * other.m31;
        ret.m22 = m21 * other.m12 + m22 * other.m22 + m23 * other.m32;
        ret.m23 = m21 * other.m13 + m22 * other.m23 + m23 * other.m33;

        ret.m31 = m31 * other.m11 + m32 * other.m21 + m33 * other.m31;
        ret.m32 = m31 * other.m12 + m32 * other.m22 + m33 * other.m32;
        ret.m33 = m31 * other.m13 + m32 * other.m23 + m33 * other.m33;

        return ret;
    }

    /**
     * 行列でベクタを乗算
     *
     * @param other 乗数
     * @return 乗算結果
     */
    public Vector3 multi(Vector3 other) {
        double x = m11 * other.getX() + m12 * other.getY() + m13 * other.getZ();
        double y = m21 * other.getX() + m22 * other.getY() + m23 * other.getZ();
        double z = m31 * other.getX() + m32 * other.getY() + m33 * other.getZ();
        return new Vector3(x, y, z);
    }


    /**
     * 転置した結果を取得
     *
     * @return  転置した結果
     */
    public Matrix3 transpose() {
        return new Matrix3(m11, m21, m31
                , m12, m22, m32
                , m13, m23, m33);
    }

    /**
     * 行列の値を取得
     *
     * @return 値
     */
    public float[] toFloat() {
        // Row-major order, the same layout the float[] constructor reads.
        return new float[]{(float) m11, (float) m12, (float) m13
                , (float) m21, (float) m22, (float) m23
                , (float) m31, (float) m32, (float) m33};
    }

    /**
     * 転置した値を取得
     *
     * @return 値
     */
    public float[] toFloatForUniform() {
        // Column-major order, the layout glUniformMatrix3fv expects with its transpose flag false;
        // it equals transpose().toFloat().
        return new float[]{(float) m11, (float) m21, (float) m31
                , (float) m12, (float) m22, (float) m32
                , (float) m13, (float) m23, (float) m33};
    }
}

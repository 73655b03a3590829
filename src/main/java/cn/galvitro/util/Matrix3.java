/*
 * Holds a 3x3 matrix of doubles in row-major fields, where m12 is row 1, column 2, and offers
 * products with matrices and with Vector3 columns, transposition, export to float arrays, and a
 * roll rotation. Every operation shown returns a new object and leaves its operands unchanged.
 */
package cn.galvitro.util;

public class Matrix3 {

    private double m11, m12, m13;

    private double m21, m22, m23;

    private double m31, m32, m33;

    /**
     * The no-argument form is the identity, so multiplying by it gives an equal matrix.
     */
    public Matrix3() {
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

    public Matrix3(double m11, double m12, double m13, double m21, double m22, double m23, double m31, double m32, double m33) {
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

    // A(m,n) x B(n,k) = C(m,k)
    // this -> A
    // m -> 3
    // n -> 3 / k -> 3
    public Matrix3 multi(Matrix3 matrix3) {
        // Computes this x matrix3 with this on the left; order matters, since matrix products are
        // not commutative. The result starts as identity, but every entry is overwritten.
        Matrix3 matrix = new Matrix3();
        matrix.m11 = this.m11 * matrix3.m11 + this.m12 * matrix3.m21 + this.m13 * matrix3.m31;
        matrix.m12 = this.m11 * matrix3.m12 + this.m12 * matrix3.m22 + this.m13 * matrix3.m32;
        matrix.m13 = this.m11 * matrix3.m13 + this.m12 * matrix3.m23 + this.m13 * matrix3.m33;

        matrix.m21 = this.m21 * matrix3.m11 + this.m22 * matrix3.m21 + this.m23 * matrix3.m31;
        matrix.m22 = this.m21 * matrix3.m12 + this.m22 * matrix3.m22 + this.m23 * matrix3.m32;
        matrix.m23 = this.m21 * matrix3.m13 + this.m22 * matrix3.m23 + this.m23 * matrix3.m33;

        matrix.m31 = this.m31 * matrix3.m11 + this.m32 * matrix3.m21 + this.m33 * matrix3.m31;
        matrix.m32 = this.m31 * matrix3.m12 + this.m32 * matrix3.m22 + this.m33 * matrix3.m32;
        matrix.m33 = this.m31 * matrix3.m13 + this.m32 * matrix3.m23 + this.m33 * matrix3.m33;
        return matrix;
    }

    // A(m,n) x B(n,1) = C(m,1)
    // this -> A
    // m -> 3
    // n -> 3
    public Vector3 multi(Vector3 vector) {
        // Treats the vector as a column and returns this x vector as a new Vector3.
        double X = this.m11 * vector.getX() + this.m12 * vector.getY() + this.m13 * vector.getZ();

        double Y = this.m21 * vector.getX() + this.m22 * vector.getY() + this.m23 * vector.getZ();

        double Z = this.m31 * vector.getX() + this.m32 * vector.getY() + this.m33 * vector.getZ();

        return new Vector3(X, Y, Z);
    }

    public Matrix3 transpose() {
        Matrix3 matrix3 = new Matrix3(this.m11, this.m21, this.m31, this.m12, this.m22, this.m32, this.m13, this.m23, this.m33);

        return matrix3;
    }

    public float[] toFloat() {

        // Row-major order: first row, then second, then third.
        float[] float_arr = { (float) this.m11, (float) this.m12, (float) this.m13,
                (float) this.m21, (float) this.m22, (float) this.m23, (float) this.m31, (float) this.m32, (float) this.m33 };
        return float_arr;
    }

    public float[] toFloatForUniform() {
        // Column-major order, which is the transposed layout: first column, then second, then
        // third.
        float[] float_arr = { (float) this.m11, (float) this.m21, (float) this.m31, (float)this.m12, (float)this.m22,(float) this.m32, (float)this.m13,(float) this.m23, (float) this.m33 };
        return float_arr;
    }

    public static Matrix3 rotateRoll(double rollFromRad) {

        double cosFromRad = Math.cos(rollFromRad);
        double sinFromRad = Math.sin(rollFromRad);

        // Rotation by the given angle in radians about the third axis, leaving that component
        // unchanged. For pi/2, cos is 0 and sin is 1, so (1, 0, 0) maps to (0, 1, 0).
        return new Matrix3(cosFromRad, -sinFromRad, 0.0, sinFromRad, cosFromRad, 0.0, 0.0, 0.0, 1.0);
    }
}

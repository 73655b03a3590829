/*
 * Holds a 3D vector of doubles. The setters change it in place, but all arithmetic and rotation
 * methods return new instances. Rotations take degrees about the X, Y and Z axes. rotate handles
 * an arbitrary axis by chaining axis rotations with the signed plane angles from angleX and
 * angleZ. angle gives an unsigned angle from the clamped dot product, while angleX/Y/Z give signed
 * angles within one coordinate plane.
 */
package com.welnetec.theta.util;

public class Vector3 {
    private double x;
    private double y;
    private double z;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(double s) {
        this.x = s;
        this.y = s;
        this.z = s;

    }

    public Vector3(Vector3 src) {
        this.x = src.x;
        this.y = src.y;
        this.z = src.z;
    }

    /**
     * Narrows each component to float in a new three-element array, which can lose precision.
     */
    public float[] toFloat() {
        return (new float[]{
                (float) x, (float) y, (float) z
        });
    }

    public Vector3 add(Vector3 op) {
        return new Vector3(x + op.x, y + op.y, z + op.z);
    }

    public Vector3 add(double op) {
        return new Vector3(x + op, y + op, z + op);
    }

    public Vector3 sub(Vector3 op) {
        return new Vector3(x - op.x, y - op.y, z - op.z);
    }

    /**
     * This is the dot product, identical to dot. The double overload below scales instead.
     */
    public double multi(Vector3 op) {
        return x * op.x + y * op.y + z * op.z;
    }

    public Vector3 multi(double op) {
        return new Vector3(x * op, y * op, z * op);
    }

    /**
     * Dividing by exactly zero gives the zero vector instead of infinities, so normalize of a zero
     * vector returns (0,0,0).
     */
    public Vector3 div(double op) {
        if (op == 0.0) {
            return new Vector3(0.0);
        }
        return new Vector3(x / op, y / op, z / op);
    }

    public double dot(Vector3 op) {
        return x * op.x + y * op.y + z * op.z;
    }

    /**
     * Linear blend: a=0 gives this and a=1 gives op. For example, (0,0,0) mixed with (2,4,6) at
     * 0.5 gives (1,2,3).
     */
    public Vector3 mix(Vector3 op, double a) {
        return this.multi(1.0 - a).add(op.multi(a));
    }

    /**
     * Positive degrees turn Y toward Z: (0,1,0) at 90 becomes about (0,0,1), with a rounding
     * residue near 1e-16. The zero shortcut returns an exact copy.
     */
    public Vector3 rotateX(double degree) {

        if (degree == 0.0) {
            return new Vector3(this.x, this.y, this.z);
        }

        double rad = Math.toRadians(degree);

        double rx = x;
        double ry = y * Math.cos(rad) - z * Math.sin(rad);
        double rz = y * Math.sin(rad) + z * Math.cos(rad);
        return new Vector3(rx, ry, rz);
    }

    /**
     * Positive degrees turn Z toward X: (1,0,0) at 90 becomes about (0,0,-1).
     */
    public Vector3 rotateY(double degree) {

        if (degree == 0.0) {
            return new Vector3(this.x, this.y, this.z);
        }

        double rad = Math.toRadians(degree);
        double rx = x * Math.cos(rad) + z * Math.sin(rad);
        double ry = y;
        double rz = -x * Math.sin(rad) + z * Math.cos(rad);
        return new Vector3(rx, ry, rz);
    }

    /**
     * Positive degrees turn X toward Y: (1,0,0) at 90 becomes about (0,1,0).
     */
    public Vector3 rotateZ(double degree) {
        if (degree == 0.0) {
            return new Vector3(this.x, this.y, this.z);
        }

        double rad = Math.toRadians(degree);
        double rx = x * Math.cos(rad) - y * Math.sin(rad);
        double ry = x * Math.sin(rad) + y * Math.cos(rad);
        double rz = z;
        return new Vector3(rx, ry, rz);
    }

    /**
     * Turns the axis onto +Y about X, then about Z, rotates about Y by degree, and undoes both
     * turns in reverse order. For example, axis (0,0,1) gives angleX -90, and rotateX(-90) maps it
     * to (0,1,0). An axis along X has no YZ projection, so angleX returns 0 for it.
     */
    public Vector3 rotate(double degree, Vector3 axis) {

        if (degree == 0.0) {
            return new Vector3(x, y, z);
        }

        Vector3 vertex = new Vector3(this);

        double degreeToZAxis = axis.angleX(new Vector3(0, 1, 0));

        Vector3 axisToZ = axis.rotateX(degreeToZAxis);

        double degreeToYAxis = axisToZ.angleZ(new Vector3(0, 1, 0));

        vertex = vertex.rotateX(degreeToZAxis);

        vertex = vertex.rotateZ(degreeToYAxis);
        vertex = vertex.rotateY(degree);
        vertex = vertex.rotateZ(-degreeToYAxis);
        vertex = vertex.rotateX(-degreeToZAxis);

        return vertex;
    }

    /**
     * Cross product, for example (1,0,0)×(0,1,0)=(0,0,1).
     */
    public Vector3 outerProduct(Vector3 op) {
        double ox = y * op.z - z * op.y;
        double oy = z * op.x - x * op.z;
        double oz = x * op.y - y * op.x;
        return new Vector3(ox, oy, oz);
    }

    public boolean isZero() {
        return x == 0.0 && y == 0.0 && z == 0.0;
    }

    /**
     * Compares the squared length with 1e-7, a float literal widened to double. That means lengths
     * below about 3.16e-4 count as zero.
     */
    public boolean isAlmostZero() {
        double sum = x * x + y * y + z * z;
        return sum < 1.0E-7f;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public Vector3 normalize() {
        return this.div(length());
    }

    /**
     * Only an exactly zero cross product, from coincident or collinear points, falls back to
     * (0,1,0). Nearly collinear points still get their normalized cross product.
     */
    public static Vector3 getNormal(Vector3 origin, Vector3 v1, Vector3 v2) {
        Vector3 a = v1.sub(origin);
        Vector3 b = v2.sub(origin);

        Vector3 normal = a.outerProduct(b);

        if (normal.isZero()) {
            return new Vector3(0, 1, 0);
        }

        return normal.normalize();
    }

    /**
     * The result is unsigned and lies in 0 to 180 degrees.
     */
    public double angle(Vector3 op) {
        double dot = this.multi(op);
        //Math.acos needs atleast -1 , atmost 1
        double v = dot / (this.length() * op.length());

        if (v > 1.0) {
            v = 1.0;
        } else if (v < -1.0) {
            v = -1.0;
        }

        return Math.toDegrees(Math.acos(v));
    }

    /**
     * Projects both vectors onto the YZ plane and signs the angle by the X part of their cross
     * product. Rotating this projection with rotateX by the result turns it onto vector's
     * projection. For example, (0,1,0) against (0,0,1) gives +90. A projection shorter than the
     * isAlmostZero bound gives 0.
     */
    public double angleX(Vector3 vector) {
        Vector3 lhs = new Vector3(0, this.y, this.z);
        Vector3 rhs = new Vector3(vector);

        rhs.x = 0;

        if (lhs.isAlmostZero() || rhs.isAlmostZero()) {
            return 0;
        }

        Vector3 outerProduct = lhs.outerProduct(rhs);
        double angleLhsToRhs = lhs.angle(rhs);

        if (outerProduct.x > 0) {
            return angleLhsToRhs;
        }

        return -angleLhsToRhs;
    }

    /**
     * Same scheme in the XZ plane, signed by the cross product's Y part, to match rotateY. For
     * example, (1,0,0) against (0,0,1) gives -90.
     */
    public double angleY(Vector3 vector) {
        Vector3 lhs = new Vector3(this.x, 0, this.z);
        Vector3 rhs = new Vector3(vector);

        rhs.y = 0;

        if (lhs.isAlmostZero() || rhs.isAlmostZero()) {
            return 0;
        }

        Vector3 outerProduct = lhs.outerProduct(rhs);
        double angleLhsToRhs = lhs.angle(rhs);

        if (outerProduct.y > 0) {
            return angleLhsToRhs;
        }

        return -angleLhsToRhs;
    }

    /**
     * Same scheme in the XY plane, signed by the Z part, to match rotateZ. For example, (1,0,0)
     * against (0,1,0) gives +90.
     */
    public double angleZ(Vector3 vector) {
        Vector3 lhs = new Vector3(this.x, this.y, 0);
        Vector3 rhs = new Vector3(vector);

        rhs.z = 0;

        if (lhs.isAlmostZero() || rhs.isAlmostZero()) {
            return 0;
        }

        Vector3 outerProduct = lhs.outerProduct(rhs);
        double angleLhsToRhs = lhs.angle(rhs);

        if (outerProduct.z > 0) {
            return angleLhsToRhs;
        }

        return -angleLhsToRhs;
    }

    /**
     * Exact component comparison with no tolerance. As an overload taking Vector3, it is not used
     * where equals(Object) is called.
     */
    public boolean equals(Vector3 vector) {
        return x == vector.x && y == vector.y && z == vector.z;
    }
}

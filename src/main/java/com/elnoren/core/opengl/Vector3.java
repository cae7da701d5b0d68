/*
 * Mutable three-float vector, used by GLShape as its position offset, with setters, in-place
 * negate and add, and a length.
 */
package com.elnoren.core.opengl;

public class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3() {
	}

	/* ctors */
	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3(Vector3 other) {
		x = other.x;
		y = other.y;
		z = other.z;
	}

	// ===========================================================
	// Public Methods
	// ===========================================================

	public final void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void set(Vector3 other) {
		x = other.x;
		y = other.y;
		z = other.z;
	}

	public final void negate() {
		x = -x;
		y = -y;
		z = -z;
	}

	public final void add(float x, float y, float z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}

	public final boolean isEqualXY(final float x, final float y) {
		return this.x == x && this.y == y && this.z == this.z;
	}

	public final float length() {
		return Vector3.magnitude(x, y, z);
	}

	public static float magnitude(final float x, final float y, final float z) {
		// Euclidean length; (3, 4, 0) gives 5.
		return (float) Math.sqrt(x * x + y * y + z * z);
	}
}

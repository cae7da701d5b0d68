package com.elnoren.core.opengl;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Box centred on the origin with half extents sizeX, sizeY, sizeZ, drawn as its four side faces
 * (front and back facing the viewer along z, left and right along x). Each face is a triangle
 * fan of four vertices; subclasses colour or texture a face in drawFace. Front vertices run
 * top-right, top-left, bottom-left, bottom-right as seen from the front; the back face runs so
 * that it reads upright after a half turn about the y axis.
 */
public class GLCube extends GLShape {

	/** The faces; order is a face's index within its pair (front/back, left/right). */
	public enum Plane {
		Front(0), Back(1), Left(0), Right(1);

		public final int order;

		Plane(int order) {
			this.order = order;
		}
	}

	private final FloatBuffer[] faces = new FloatBuffer[Plane.values().length];

	public GLCube(float sizeX, float sizeY, float sizeZ) {
		float x = sizeX, y = sizeY, z = sizeZ;
		faces[Plane.Front.ordinal()] = createFloatBuffer(new float[]{
				x, y, z, -x, y, z, -x, -y, z, x, -y, z});
		faces[Plane.Back.ordinal()] = createFloatBuffer(new float[]{
				x, -y, -z, -x, -y, -z, -x, y, -z, x, y, -z});
		faces[Plane.Left.ordinal()] = createFloatBuffer(new float[]{
				-x, y, z, -x, y, -z, -x, -y, -z, -x, -y, z});
		faces[Plane.Right.ordinal()] = createFloatBuffer(new float[]{
				x, y, -z, x, y, z, x, -y, z, x, -y, -z});
	}

	@Override
	protected void onDraw(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		for (Plane plane : Plane.values()) {
			drawFace(gl, plane);
		}
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	protected void drawFace(GL10 gl, Plane plane) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, faces[plane.ordinal()]);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}
}

/*
 * Owns one vertex and one index buffer object and uploads a pending pair of byte buffers into
 * them. onCreate casts to GL11 and generates both ids. load stores the buffers and marks an upload
 * pending, refusing a second one until it completes. upload sends both buffers as GL_STATIC_DRAW
 * data and then clears the pending state.
 */
package com.elnoren.core.opengl;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLVboLoader extends GLLoader {

	static final int FLAG_LOADING = 1;

	private ByteBuffer vertexBuffer;
	private ByteBuffer indexBuffer;
	private int vertexBufferId;
	private int indexBufferId;
	private int state = 0;

	@Override
	protected void onCreate(GL10 gl) {
		// Throws ClassCastException if the context does not implement GL11.
		GL11 gl11 = (GL11) gl;
		int[] buffers = new int[2];
		gl11.glGenBuffers(2, buffers, 0);
		vertexBufferId = buffers[0];
		indexBufferId = buffers[1];
	}

	@Override
	protected void upload(GL10 gl) {
		if (vertexBuffer == null || indexBuffer == null)
			throw new IllegalStateException(getClass().getSimpleName() + "#setVertexBuff() and " + getClass().getSimpleName()
					+ "#setVertexIndexBuff() should be called.");
		uploadBuffers(gl, vertexBuffer, indexBuffer);
		vertexBuffer = null;
		indexBuffer = null;
		state &= ~FLAG_LOADING;
	}

	protected void uploadBuffers(GL10 gl, ByteBuffer vertexBuff, ByteBuffer vertexIndexBuff) {
		GL11 gl11 = (GL11) gl;
		// ///////////////////////////////////////////////////////////
		// Bind the Vertex Buffer Object
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);

		// Upload Vertex Buffer Data to GPU
		vertexBuffer.position(0);
		// The size is capacity() in bytes, so the whole buffer from position 0 is sent whatever
		// its limit is.
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertexBuffer.capacity(), vertexBuffer, GL11.GL_STATIC_DRAW);

		// ///////////////////////////////////////////////////////////
		// Bind the Vertex Buffer Index Object
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);

		// Upload Vertex Index Buffer Data to GPU
		indexBuffer.position(0);
		gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity(), indexBuffer, GL11.GL_STATIC_DRAW);
	}

	public void load(ByteBuffer vertexBuff, ByteBuffer vertexIndexBuff) { 
		if ((state & FLAG_LOADING) == FLAG_LOADING) {
			throw new IllegalStateException("Wait for the other VBO loading.");
		}
		this.vertexBuffer = vertexBuff;
		this.indexBuffer = vertexIndexBuff;
		this.state |= FLAG_LOADING;
	}

	public int getVertexBufferId() {
		return vertexBufferId;
	}

	public int getIndexBufferId() {
		return indexBufferId;
	}

	@Override
	public boolean isReady() {
		// True while buffers wait for upload.
		return (state & FLAG_LOADING) == FLAG_LOADING;
	}
}

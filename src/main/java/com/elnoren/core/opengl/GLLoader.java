package com.elnoren.core.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Loads data into GL on the GL thread: onCreate makes the GL objects once the surface exists;
 * a pending load (isReady) is uploaded by performUpload on the next draw.
 */
public abstract class GLLoader {

	protected abstract void onCreate(GL10 gl);

	protected abstract void upload(GL10 gl);

	public abstract boolean isReady();

	public void performUpload(GL10 gl) {
		upload(gl);
	}
}

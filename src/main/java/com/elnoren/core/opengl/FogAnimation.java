/*
 * Animates the fog start distance, setting GL_FOG_START between startValue and endValue by
 * interpolated progress; from 10 to 30 at 0.5 it sets 20.
 */
package com.elnoren.core.opengl;

import javax.microedition.khronos.opengles.GL10;

public class FogAnimation extends Animation2{
	float startValue;
	float endValue;
	
	
	public FogAnimation(float startValue , float endValue) {
		this.endValue = endValue;
		this.startValue = startValue;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, GLShape shape) {
		GL10 gl = shape.getGL();
		gl.glFogf(GL10.GL_FOG_START, startValue + (endValue-startValue) * interpolatedTime);
	}
}

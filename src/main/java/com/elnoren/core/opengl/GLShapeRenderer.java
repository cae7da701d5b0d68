/*
 * Drives one GLShape from GLSurfaceView's render callbacks. On surface creation it sets fixed GL
 * state and then creates the shape; on size change it resets the viewport and projection and then
 * resizes the shape; each frame it clears, draws the shape and checks glGetError. The three
 * callbacks are final, so the shape calls keep this order, while the GL setup steps are protected
 * hooks. A null shape is skipped.
 */
package com.elnoren.core.opengl;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLShapeRenderer implements GLSurfaceView.Renderer {
	GLShape shape;
	
	protected void initGL(GL10 gl, EGLConfig config) {
		gl.glFrontFace(GL10.GL_CCW);        // 设置多边形的卷绕方向
        gl.glShadeModel(GL10.GL_SMOOTH);     // 设置着色模型：平滑着色
        gl.glClearColor(0, 0, 0, 0);      // 设置背景的颜色
        gl.glClearDepthf(1.0f);             // 设置深度缓存的值
        gl.glEnable(GL10.GL_DEPTH_TEST);     // 启用深度测试
        gl.glDepthFunc(GL10.GL_LEQUAL);      // 设置深度测试的类型
        gl.glEnable(GL10.GL_CULL_FACE);      // 启用背面裁剪
        gl.glCullFace(GL10.GL_BACK);         // 设置裁剪模式为裁剪背面
        // 优化性能
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}
	
	protected void clearFrame(GL10 gl) {
		 gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	     // setupViewport leaves GL_MODELVIEW current, so this resets the model view each frame and
	     // the shape's translations and rotations do not pile up across frames.
	     gl.glLoadIdentity();
	}
	
	protected void setupViewport(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height); //重置当前的视口
        gl.glMatrixMode(GL10.GL_PROJECTION); //选择投影矩阵
        gl.glLoadIdentity(); //重置投影矩阵        
        
        // A 45-degree field of view with aspect 1, near plane 0.01 and far plane 100.
        GLU.gluPerspective(gl, 45.0f, 1f, 0.01f, 100);  //设置透视投影
        
        gl.glMatrixMode(GL10.GL_MODELVIEW); //选择模型观察矩阵
        gl.glLoadIdentity();  //重置模型观察矩阵
	}
	
	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		initGL(gl, config);
		if(shape!=null)
		shape.create(gl);
	}
	
	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		setupViewport(gl, width, height);
		if(shape!=null)
		shape.resize(gl,width,height);
	}
	@Override
	public final void onDrawFrame(GL10 gl) {
		clearFrame(gl);
		if(shape!=null){
			shape.draw(gl);
		}
		// Any GL error left after drawing throws a RuntimeException with its code and GLU's text
		// for it.
		int error = gl.glGetError();
		if(error!=GL10.GL_NO_ERROR){
			throw new RuntimeException("Opengl got a error("+error+") "+GLU.gluErrorString(error)+".");
		}
	}
	
	public void setShape(GLShape shape) {
		this.shape = shape;
	}
	
}

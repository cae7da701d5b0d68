/*
 * Holds a fixed number of GL texture names and uploads a batch of bitmaps into a slice of them.
 * onCreate generates textureCount names. load only records the bitmaps, start slot and optional
 * parameter setter and marks a batch pending, which isReady reports to GLShape.draw. The upload
 * binds each non-null bitmap to name startIndex+i, applies parameters and sends it with
 * GLUtils.texImage2D, then finishUpload recycles the bitmaps unless keep-bitmaps is set. Only one
 * batch may be pending at a time.
 */
package com.elnoren.core.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class GLTextureLoader extends GLLoader {
	public interface TextureParamSetter {
		public void setParams(int index, GL10 gl);
	}

	static final int FLAG_LOADING = 1;
	
	static final int FLAG_KEEP_BITMAPS = 1<<1;

	private int[] textureNames;
	private int textureCount = 0;
	private Bitmap[] pendingBitmaps;
	private int startIndex = 0;
	private TextureParamSetter paramSetter;
	private int state = 0;

	public GLTextureLoader(int count) {
		this.textureCount = count;
	}

	@Override
	protected void onCreate(GL10 gl) {
		// Generate a texture object
		textureNames = new int[textureCount];
		gl.glGenTextures(textureCount, this.textureNames, 0);
	}

	public void load(int startIndex,Bitmap[] buffers,TextureParamSetter paramSetter) {
		if((state&FLAG_LOADING)==FLAG_LOADING){
			throw new IllegalStateException("Wait for the other texture loading.");
		}
		this.pendingBitmaps = buffers;
		this.startIndex = startIndex;
		this.paramSetter = paramSetter;
		state|=FLAG_LOADING;
	}

	@Override
	protected void upload(GL10 gl) {
		try {
			uploadTextures(gl, pendingBitmaps);
		} finally {
			// Runs even when the upload throws, so the pending state is cleared, a new load is
			// allowed and the bitmaps are still recycled.
			finishUpload();
		}
	}

	private void finishUpload() {
		if(!((state&FLAG_KEEP_BITMAPS)==FLAG_KEEP_BITMAPS)){
			for (Bitmap bitmap : pendingBitmaps) {
				if(bitmap!=null&&!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}
		pendingBitmaps = null;
		this.startIndex = 0;
		this.paramSetter = null;
		state&=~FLAG_LOADING;
	}

	protected void uploadTextures(GL10 gl, Bitmap[] buffers) {
		//第一张纹理
		int textureBegin = startIndex;
		int textureEnd = buffers.length+textureBegin;
		// A batch that runs past textureCount is rejected before any texture is uploaded.
		if(textureEnd>textureCount){
			throw new ArrayIndexOutOfBoundsException("textures start+length ("+textureEnd+") larger than size("+textureCount+").");
		}
		for (int i = textureBegin; i < textureEnd; i++) {
			Bitmap bitmap = buffers[i - textureBegin];
			if(bitmap==null)continue;

			gl.glBindTexture(GL10.GL_TEXTURE_2D, getTextureName(i));
			// The setter gets the index within the batch, so the first bitmap is 0 whatever
			// startIndex is.
			applyTextureParams(i-startIndex, gl);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
	}

	protected void applyTextureParams(int index, GL10 gl) {
		if (paramSetter != null) {
			paramSetter.setParams(index, gl);
		} else {
			// 真正的图片质量会感觉差一些，但对减少程序的内存有很大帮助
			// 将纹理放大filter设置成GL_LINEAR 好多了
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
			// 设置成线性滤波
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
			// 设置S方向环绕为边缘截取
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
			// 设置T方向环绕为边缘截取
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
		}
	}

	@Override
	public boolean isReady() {
		// True while a batch is pending, not once textures are on the GPU.
		return (state&FLAG_LOADING)==FLAG_LOADING;
	}

	public void setKeepBitmaps(boolean keepBitmaps) {
		if(keepBitmaps){
			state|=FLAG_KEEP_BITMAPS;
		}else{
			state&=~FLAG_KEEP_BITMAPS;
		}
	}
	
	
	public int getTextureName(int index){
		if(textureNames==null)throw new IllegalStateException("Call GLTextureLoader#getTextureName after GLTextureLoader#onCreate.");
		return textureNames[index];
	}
}

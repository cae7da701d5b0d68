package com.elnoren.core.opengl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.animation.AnimationUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A drawable node that owns optional texture and VBO loaders, an animation, and a transform
 * applied before onDraw().
 */
@SuppressLint("WrongCall")
public class GLShape {
	private Animation2 animation;
	Vector3 position = new Vector3(0,0,0);
	
	private GLVboLoader vboLoader;
	private GLTextureLoader textureLoader;
	public float translateX = 0;// x X 轴的位移
	public float translateY = 0;// y Y 轴的位移
	public float translateZ = 0;// z Z 轴的位移
	public float rotateX = 0;       // X 轴的旋转
	public float rotateY = 0;       // Y 轴的旋转
	public float rotateZ = 0;       // Z 轴的旋转
	public float scaleX = 1f;        // x X 轴的缩放
	public float scaleY = 1f;        // y Y 轴的缩放
	public float scaleZ = 1f;        // z Z 轴的缩放
	/**
	 * 正在动画中
	 */
	static final int FLAG_ANIMATING = 1;
	/**
	 * 标识{@link #create(GL10)}方法已经调用过了
	 */
	static final int FLAG_CREATED	= 1<<1;
	/**
	 * 锁定平移，绘制时不应用平移
	 */
	public static final int FLAG_TRANSLATION_LOCKED = 1 << 4;
	
	/**
	 * 锁定缩放，绘制时不应用缩放
	 */
	public static final int FLAG_SCALE_LOCKED = 1 << 5;
	
	/**
	 * 锁定旋转，绘制时不应用旋转
	 */
	public static final int FLAG_ROTATION_LOCKED = 1 << 6;
	/**
	 * setLoadingState() may change only these bits.
	 */
	static final int MASK_LOCKS = FLAG_TRANSLATION_LOCKED | FLAG_SCALE_LOCKED | FLAG_ROTATION_LOCKED;
	
	public static final int STATE_IDLE = 0;
	public static final int FLAG_TEXTURE_LOADING = 1 << 8;
	public static final int FLAG_VBO_LOADING 	 = 1 << 9;
	/**
	 * While either bit is set, draw() skips the whole frame, including the animation step.
	 */
	static final int MASK_LOADING = FLAG_TEXTURE_LOADING|FLAG_VBO_LOADING;
	
	int flags = 0;
	
	public interface ShapeListener{
		public void onCreate(GLShape shape);
		public void onChange(GLShape shape, int width, int height);
		public void onDraw(GLShape shape);
	}
	
	private ShapeListener shapeListener;
	private GL10 gl;
	public void setShapeListener(ShapeListener shapeListener) {
		this.shapeListener = shapeListener;
	}
	/**
	 * 创建，只能在渲染线程中调用
	 * @param gl
	 */
	protected void create(GL10 gl){
		if(vboLoader!=null){
			vboLoader.onCreate(gl);
		}
		if (textureLoader!=null) {
			textureLoader.onCreate(gl);
		}
		// The GL is stored before the listener's onCreate runs, so getGL() returns it inside
		// that callback.
		this.gl=gl;
		if(shapeListener!=null){
			shapeListener.onCreate(this);
		}
		flags |= FLAG_CREATED;
	}
	/**
	 * 改变大小，只能在渲染线程中调用
	 * @param gl
	 * @param width
	 * @param height
	 */
	public final void resize(GL10 gl, int width, int height){
		onResize(gl, width, height);
		if(shapeListener!=null){
			shapeListener.onChange(this, width, height);
		}
	}
	
	public void onSizeChanged(int width, int height){
		
	}
	/**
	 * 绘制图形，只能在渲染线程中调用
	 * @param gl
	 */
	public final void draw(GL10 gl){
		//检查加载状态
		if((flags&MASK_LOADING)!=0)return;
		
		// Pending uploads happen on the render thread at the next draw, before the listener or the
		// animation sees the shape.
		if(vboLoader!=null&&vboLoader.isReady()){
			vboLoader.performUpload(gl);
		}
		if (textureLoader!=null&&textureLoader.isReady()) {
			textureLoader.performUpload(gl);
		}
		if (shapeListener!=null) {
			shapeListener.onDraw(this);
		}
		if (isAnimating()) {
			long currentTime = AnimationUtils.currentAnimationTimeMillis();
			// The animation is stepped before the transform is issued, so changes it makes show in
			// this same frame.
			if (!animation.update(currentTime, this)) {
				flags &= ~FLAG_ANIMATING;
				onAnimationEnd();
			}
		}
		// Order matters: translate, then scale, then rotate X, Y and Z, and finally position. With
		// OpenGL's post-multiplication, the position offset ends up in scaled and rotated space.
		if((flags&FLAG_TRANSLATION_LOCKED)==0){
			gl.glTranslatef(translateX, translateY, translateZ);
		}
		if((flags&FLAG_SCALE_LOCKED)==0){
			gl.glScalef(scaleX, scaleY, scaleZ);
		}
		if ((flags&FLAG_ROTATION_LOCKED)==0) {
			gl.glRotatef(rotateX, 1f, 0f, 0f);
			gl.glRotatef(rotateY, 0f, 1f, 0f);
			gl.glRotatef(rotateZ, 0f, 0f, 1f);
		}
		
		// 应用位置偏移
		gl.glTranslatef(position.x, position.y, position.z);
		onDraw(gl);
	}
	
	private static ByteBuffer allocateBytes(int count){
		// This allocates exactly count bytes, so every wrapper below gets the room it asked for.
		// A ShortBuffer of n elements ends up with 2n bytes and room for n shorts.
		return ByteBuffer.allocateDirect(count).order(ByteOrder.nativeOrder());
	}
	public static ByteBuffer createByteBuffer(int count){
		return allocateBytes(count);
	}
	public static ByteBuffer createByteBuffer(byte[] bs){
		ByteBuffer buffer = createByteBuffer(bs.length);
		buffer.put(bs);
		buffer.position(0);
		return buffer;
	}
	public static ShortBuffer createShortBuffer(int count){
		return allocateBytes(count * 2).asShortBuffer();
	}
	public static ShortBuffer createShortBuffer(short[] data){
		// The returned buffer's capacity is data.length. GLVboLoader uploads capacity()
		// bytes, so the upload holds only the data.
		ShortBuffer buffer = createShortBuffer(data.length);
		buffer.put(data);
		buffer.position(0);
		return buffer;
	}
	public static FloatBuffer createFloatBuffer(int count){
		return allocateBytes(count * 4).asFloatBuffer();
	}
	
	public static FloatBuffer createFloatBuffer(float[] data){
		FloatBuffer buffer = createFloatBuffer(data.length);
		buffer.put(data);
		buffer.position(0);
		return buffer;
	}
	
	public static IntBuffer createIntBuffer(int count){
		return allocateBytes(count * 4).asIntBuffer();
	}
	
	public static IntBuffer createIntBuffer(int[] data){
		IntBuffer buffer = createIntBuffer(data.length);
		buffer.put(data);
		buffer.position(0);
		return buffer;
	}
	
	/**
	 * 设置显示动画，但不会启动动画。
	 * @param a
	 */
	public void setAnimation(Animation2 a) {
		// setAnimation() does not stop an animation that is already playing; draw() will step
		// whatever is set now.
		this.animation = a;
	}
	
	/**
	 * Returns the animation currently associated with this GLShape
	 * .
	 * 
	 * @return The animation associated with this GLShape
	 *         , if any.
	 */
	public Animation2 getAnimation() {
		return animation;
	}
	/**
	 * 播放动画。
	 * @param animation
	 */
	public void playAnimation(Animation2 animation) {
		setAnimation(animation);
		startAnimation();
	}
	
	/**
     * Starts the current animation now.
     */
	public void startAnimation() {
		Animation2 a = this.animation;
		if (a != null) {
			//若果正在动画
			if (isAnimating()) {
				// The running animation gets onEnd before it is played again.
				a.finish();// 立即结束动画
			}
			if(!a.isAttached()){
				a.attach(this);// 重新挂载动画
			}
			// Reset, so an animation played again, even after it ended, starts over at its first frame.
			a.reset();
			flags |= FLAG_ANIMATING;
			onAnimationStart();
		}
	}
	/**
     * Ends the current animation now.
     */
	public void stopAnimation() {
		Animation2 a = this.animation;
		if (a != null) {
			// This fires onEnd but keeps FLAG_ANIMATING set, so draw() goes on stepping the
			// animation until update() returns false.
			a.finish();// 立即结束动画
		}
	}
	protected void onAnimationStart() {
		
	}
	protected void onAnimationEnd() {
		
	}
	
	/**
	 * Indicates whether or not this GLShape
	 *  is currently animating.
	 * 
	 * @return a boolean value indicating whether the GLShape
	 *         is currently animating
	 */
	public boolean isAnimating() {
		return (flags & FLAG_ANIMATING) == FLAG_ANIMATING;
	}
	
	/**
	 * <p>
	 * Sets the scale of this shape, ignoring the scale locked state.
	 * </p>
	 * 
	 * @param sx
	 *            The scale on the x axis.
	 * @param sy
	 *            The scale on the y axis.
	 * @param sz
	 *            The scale on the z axis.
	 */
	public void setScale(float sx, float sy, float sz) {
		scaleX = sx;
		scaleY = sy;
		scaleZ = sz;
	}
	
	/**
	 * <p>
	 * Sets the scale of this shape, ignoring the scale locked state.
	 * </p>
	 * 
	 * <p>
	 * Scale all dimensions by the specified value.
	 * </p>
	 * 
	 * @param scale
	 *            The scale to apply to all three axis.
	 */
	public void setScale(float scale) {
		scaleX = scale;
		scaleY = scale;
		scaleZ = scale;
	}
	
	/**
	 * <p>
	 * Sets the rotation of this shape, ignoring the rotation locked state.
	 * </p>
	 * 
	 * @param angleX
	 *            the rotation angle around the X axis.
	 * @param angleY
	 *            the rotation angle around the Y axis.
	 * @param angleZ
	 *            the rotation angle around the Z axis.
	 */
	public void setRotation(float angleX, float angleY, float angleZ) {
		rotateX = angleX;
		rotateY = angleY;
		rotateZ = angleZ;
	}
	/**
	 * <p>
	 * Sets the translation of this shape, ignoring the translate locked state.
	 * </p>
	 * @param x X 轴的位移
	 * @param y Y 轴的位移
	 * @param z Z 轴的位移
	 */
	public void setTranslation(float x, float y, float z) {
		this.translateX=x;
		this.translateY=y;
		this.translateZ=z;
	}
	
	/**
	 * 提交要加载的纹理位图，在下次绘制时上传
	 * 
	 * @param startIndex 第一张纹理的序号
	 * @param buffers 纹理位图
	 * @param paramSetter 纹理参数设置，可为空
	 */
	public void loadTextures(int startIndex,Bitmap[] buffers,GLTextureLoader.TextureParamSetter paramSetter) {
		if (textureLoader==null) {
			throw new IllegalStateException("textureLoader is null , sets the textureLoader with GLShape.setTextureLoader");
		}
		textureLoader.load(startIndex,buffers,paramSetter);
	}
	
	public void loadTextures(Bitmap[] buffers) {
		loadTextures(0, buffers, null);
	}
	/**
	 * 提交要加载的顶点和索引数据，在下次绘制时上传
	 * @param vertexBuffer
	 * @param indexBuffer
	 */
	public void loadVbo(ByteBuffer vertexBuffer,ByteBuffer indexBuffer) {
		if (vboLoader==null) {
			throw new IllegalStateException("vboLoader is null , sets the vboLoader with GLShape.setVBOLoader");
		}
		vboLoader.load(vertexBuffer, indexBuffer);
	}
	
	/**
	 * <p>注意，请在{@link #create(GL10)}前调该方法方可成功设置。</p>
	 * @param textureLoader
	 */
	public void setTextureLoader(GLTextureLoader textureLoader) {
		if ((flags&FLAG_CREATED)==FLAG_CREATED) {
			throw new IllegalStateException("setTextureLoader MUST be called before GLShape#onCreate.");
		}
		this.textureLoader = textureLoader;
	}
	/**
	 * <p>可能返回空</p>
	 * @return
	 */
	public final GLTextureLoader getTextureLoader() {
		return textureLoader;
	}
	
	/**
	 * Throws a NullPointerException if no texture loader was set.
	 */
	public final int getTextureName(int index){
		return textureLoader.getTextureName(index);
	}
	
	/**
	 * <p>注意，请在{@link #create(GL10)}前调该方法方可成功设置。</p>
	 * @param vboLoader
	 */
	public void setVboLoader(GLVboLoader vboLoader) {
		if ((flags&FLAG_CREATED)==FLAG_CREATED) {
			throw new IllegalStateException("setVBOLoader MUST be called before GLShape#onCreate.");
		}
		this.vboLoader = vboLoader;
	}
	/**
	 * <p>可能返回空</p>
	 * @return
	 */
	public final GLVboLoader getVboLoader() {
		return vboLoader;
	}
	
	/**
     * Returns the id of the index buffer.
     * 
     * @return the index buffer id
     */
	public final int getIndexBufferId() {
		return vboLoader.getIndexBufferId();
	}
	
	/**
     * Returns the id of the vertex buffer.
     * 
     * @return the vertex buffer id
     */
	public final int getVertexBufferId() {
		return vboLoader.getVertexBufferId();
	}
	/**
	 * 指定锁定状态
	 * <ul>
	 * <li>{@link #FLAG_TRANSLATION_LOCKED}</li>
	 * <li>{@link #FLAG_SCALE_LOCKED}</li>
	 * <li>{@link #FLAG_ROTATION_LOCKED}</li>
	 * </ul>
	 * @param state 锁定的状态
	 */
	public void setLoadingState(int state){
		// Only the lock bits are taken from state; all other bits are left unchanged.
		flags = (flags&~MASK_LOCKS) | (state&MASK_LOCKS);
	}
	/**
	 * 指定平移的锁定
	 * @param locked
	 */
	public void setTranslationLocked(boolean locked){
		if(locked){
			flags |= FLAG_TRANSLATION_LOCKED;
		}else{
			flags &= ~FLAG_TRANSLATION_LOCKED;
		}
	}
	/**
	 * 指定缩放的锁定
	 * @param locked
	 */
	public void setScaleLocked(boolean locked){
		if(locked){
			flags |= FLAG_SCALE_LOCKED;
		}else{
			flags &= ~FLAG_SCALE_LOCKED;
		}
	}
	/**
	 * 指定旋转的锁定
	 * @param locked
	 */
	public void setRotationLocked(boolean locked){
		if(locked){
			flags |= FLAG_ROTATION_LOCKED;
		}else{
			flags &= ~FLAG_ROTATION_LOCKED;
		}
	}
	/**
	 * 设置位置偏移，在平移、缩放和旋转之后应用
	 * @param x X轴坐标
	 * @param y Y轴坐标
	 * @param z Z轴坐标
	 */
	public void setPosition(float x, float y, float z) {
		position.x = x;
		position.y = y;
		position.z = z;
	}
	/**
	 * 指定当前的状态，目前只支持对加载状态的切换
	 * <ul>
	 * <li>{@link #FLAG_TEXTURE_LOADING}</li>
	 * <li>{@link #FLAG_VBO_LOADING}</li>
	 * </ul>
	 * @param state 加载的状态
	 */
	public void setState(int state){
		// Only the loading bits are taken from state, so this cannot affect the animating, created
		// or lock flags.
		flags = (flags&(~MASK_LOADING)) | (state&MASK_LOADING);
	}
	
	public GL10 getGL() {
		return gl;
	}
	
	protected void onDraw(GL10 gl){}
	protected void onResize(GL10 gl, int width, int height){}
}

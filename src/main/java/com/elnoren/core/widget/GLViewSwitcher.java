/*
 * Swaps one child view for another with a 3D transition drawn in a GLSurfaceView. When a view is
 * already shown, switchTo captures the outgoing and incoming views as bitmaps and loads them as
 * textures on a GLShape. It then starts an Animation2 on that shape and hides the live child
 * shortly afterwards. When the animation ends, onEnd puts the incoming view back into the layout,
 * and after shortDelay it drops the GL surface and clears the busy bit. The shape and both
 * animations are built lazily on the first layout through overridable create hooks. Every mode and
 * state bit lives in the single flags field.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.opengl.Animation2;
import com.elnoren.core.opengl.GLCube;
import com.elnoren.core.opengl.GLShape;
import com.elnoren.core.opengl.GLShapeRenderer;
import com.elnoren.core.opengl.GLTextureLoader;
import com.elnoren.core.opengl.TextureUtil;
import com.elnoren.core.opengl.Vector3;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLViewSwitcher extends FrameLayout implements Animation2.AnimationListener {

	/**
	 * Set while a transition runs; showNext, showPrevious and beginAnimation do nothing while it
	 * is set, and it is cleared by onEnd's delayed runnable or by endAnimation.
	 */
	private static final int FLAG_ANIMATING = 1;
	
	/**
	 * When set, a fresh GLSurfaceView is created for each transition and removed afterwards;
	 * otherwise one surface is kept and toggled between VISIBLE and GONE.
	 */
	private static final int FLAG_DYNAMIC = 1 << 2;
	private static final int FLAG_Z_ORDER_ON_TOP = 1 << 3;
	/**
	 * Set by the first onLayout once shape and animations exist; setters check it to decide
	 * whether to wire new objects immediately or leave that to onLayout.
	 */
	private static final int FLAG_LAYOUT_DONE = 1 << 4;
	
	/**
	 * Milliseconds between starting the GL animation and hiding the live child, used by switchTo
	 * and beginAnimation.
	 */
	private static final int DEFAULT_SHORT_DELAY = 200;
	private static final int DEFAULT_ANIMATION_DURATION = 700;

	/**
	 * Opaque black, used as the colour that distant parts of the shape fade into under
	 * SceneRenderer's linear fog.
	 */
	static final FloatBuffer FOG_COLOR = GLShape.createFloatBuffer(
			new float[] { 0f, 0f, 0f, 1f });
	
	private Animation2 previousAnimation;
	private Animation2 nextAnimation;

	/**
	 * Translation applied to the scene every frame by SceneRenderer; a negative z pushes the shape
	 * away from the viewer.
	 */
	private Vector3 cameraPosition = new Vector3(0, 0, -1.26f);
	
	private int shortDelay = DEFAULT_SHORT_DELAY;
	private int textureWidth;
	private int textureHeight;

	private volatile int flags = 0;
	private int animationDuration;
	/**
	 * Depth passed as sizeZ to the default TexturedCube; it is read only when createGLShape runs,
	 * so later changes do not reshape an existing cube.
	 */
	private float zdeep;

	private GLSurfaceView glView;
	private GLShape glShape;
	private SceneRenderer renderer;
	private View currentView;

	
	/**
	 * Each attribute is looked up by styleable name through ResourceUtil. The renderer is created
	 * once here, so every GLSurfaceView made later shares the same renderer and its shape.
	 */
	public GLViewSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceUtil.getStyleableArray(context, "GLViewSwitcher"),
				defStyle, 0);
		animationDuration = a.getInt(
				ResourceUtil.getStyleableIndex(context, "GLViewSwitcher_animationDuration"),
				DEFAULT_ANIMATION_DURATION);
		boolean dynamic = a.getBoolean(
				ResourceUtil.getStyleableIndex(context, "GLViewSwitcher_dynamic"), false);
		if (dynamic) {
			flags |= FLAG_DYNAMIC;
		}
		boolean zOrderOnTop = a.getBoolean(
				ResourceUtil.getStyleableIndex(context, "GLViewSwitcher_zOrderOnTop"), false);
		if (zOrderOnTop) {
			flags |= FLAG_Z_ORDER_ON_TOP;
		}
		zdeep = a.getFloat(
				ResourceUtil.getStyleableIndex(context, "GLViewSwitcher_zdeep"), 0.04f);
		cameraPosition.z =  a.getFloat(
				ResourceUtil.getStyleableIndex(context, "GLViewSwitcher_originZ"), -1.26f);
		a.recycle();
		
		renderer = new SceneRenderer();
		
	}

	/**
	 * Non-dynamic mode hands back the existing surface made visible again. Otherwise, or when none
	 * exists yet, it builds a new one; callers must store the result in glView themselves. Index 0
	 * places the surface behind the content child in FrameLayout drawing order, so the old content
	 * stays on screen until child 1 is hidden.
	 */
	private GLSurfaceView getOrCreateGLView() {
		if ((flags & FLAG_DYNAMIC) == 0) {
			if (glView != null) {
				glView.setVisibility(View.VISIBLE);
				return glView;
			}
		}
		GLSurfaceView glView = new GLSurfaceView(getContext());
		if ((flags & FLAG_Z_ORDER_ON_TOP) == FLAG_Z_ORDER_ON_TOP) {
			glView.setZOrderOnTop(true);
		}
		glView.setRenderer(this.renderer);
		LayoutParams lp = generateDefaultLayoutParams();
		glView.setLayoutParams(lp);
		addView(glView, 0);
		return glView;
	}

	/**
	 * Non-dynamic mode only hides the surface so it can be reused; dynamic mode detaches it
	 * without requesting a new layout pass.
	 */
	private void releaseGLView() {
		if (glView == null) {
			return;
		}
		if ((flags & FLAG_DYNAMIC) == 0) {
			glView.setVisibility(View.GONE);
			return;
		}
		removeViewInLayout(glView);
	}

	public GLViewSwitcher(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public GLViewSwitcher(Context context) {
		this(context, null);
	}
	
	

	/**
	 * The first pass obtains shape and animations through the getters, so anything set earlier is
	 * kept and only missing pieces come from the create hooks. It applies the duration and
	 * registers this switcher as listener. On a size change the shape is resized and the texture
	 * size is recomputed for captureView.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if ((flags & FLAG_LAYOUT_DONE) == 0) {
			flags |= FLAG_LAYOUT_DONE;
			glShape = this.getGLShape();
			nextAnimation = this.getNextAnimation();
			previousAnimation = this.getPreviousAnimation();
			
			nextAnimation.setDuration(animationDuration);
			nextAnimation.setListener(this);
			previousAnimation.setDuration(animationDuration);
			previousAnimation.setListener(this);
			renderer.setShape(glShape);
		}
		if (changed) {
			int width = this.getMeasuredWidth();
			int height = this.getMeasuredHeight();
			glShape.onSizeChanged(width, height);
			textureWidth = TextureUtil.nextPowerOfTwo(width);
			textureHeight = TextureUtil.nextPowerOfTwo(height);
		}
		
	}

	/**
	 * Override to supply a different forward transition; the default flips the shape one way
	 * around its Y axis.
	 */
	protected Animation2 createNextAnimation() {
		return new FlipAnimation(true);
	}
	
	protected Animation2 createPreviousAnimation() {
		return new FlipAnimation(false);
	}
	
	/**
	 * Override to supply another shape; the default cube has half-unit faces and a depth of zdeep.
	 */
	protected GLShape createGLShape() {
		return new TexturedCube(0.5f, 0.5f, zdeep);
	}
	
	public Animation2 getNextAnimation() {
		if (nextAnimation == null) {
			nextAnimation = createNextAnimation();
		}
		return nextAnimation;
	}

	public Animation2 getPreviousAnimation() {
		if (previousAnimation == null) {
			previousAnimation = createPreviousAnimation();
		}
		return previousAnimation;
	}

	public GLShape getGLShape() {
		if (glShape == null) {
			glShape = this.createGLShape();
		}
		return glShape;
	}

	public boolean showNext(View view) {
		return showNext(view, null);
	}

	/**
	 * Returns false and changes nothing while a transition is running; the callback may veto or
	 * replace the animation.
	 */
	public boolean showNext(View view, AnimationCallback callback) {
		if ((flags & FLAG_ANIMATING) == 0) {
			switchTo(view, true, callback);
			return true;
		}
		return false;
	}

	public boolean showPrevious(View view) {
		return showPrevious(view, null);
	}
	
	public boolean showPrevious(View view, AnimationCallback callback) {
		if ((flags & FLAG_ANIMATING) == 0) {
			switchTo(view, false, callback);
			return true;
		}
		return false;
	}

	/**
	 * A true flag means next and false means previous, both for choosing the animation and when
	 * passed to the callback. The first call, with nothing shown yet, adds the view directly with
	 * no animation.
	 */
	protected void switchTo(View view, boolean flag, AnimationCallback callback) {
		if (view == null) {
			throw new IllegalArgumentException();
		}
		
		Animation2 animation = null;
		if (flag) {
			animation = nextAnimation;
		} else {
			animation = previousAnimation;
		}
		if (animation != null) {
			animation.startAt(-1);
		}

		// Only a callback can turn animation off; without one, every switch after the first is
		// animated.
		boolean animate = true;
		if (callback != null) {
			animate = callback.shouldAnimate(animation, flag);
		}
		// Switching to the view already shown replays the animation on the textures already
		// loaded, with no capture and no child removal.
		boolean isSameView = this.currentView == view;
		if (currentView != null) {
			// Immediate swap: the old view is detached and the new one appended, with no GL
			// surface involved.
			if (callback != null && !animate) {
				currentView.setVisibility(View.GONE);
				removeViewInLayout(currentView);
				if (view.getVisibility() != View.VISIBLE) {
					view.setVisibility(View.VISIBLE);	
				}
				addView(view);
				
			} else {
				glView = getOrCreateGLView();
				flags |= FLAG_ANIMATING;
				if (!isSameView) {
					// Slot 0 is the outgoing view and slot 1 the incoming one; prepareTransition
					// may alter both before they are uploaded.
					Bitmap[] bitmaps = new Bitmap[2];
					bitmaps[0] = this.captureView(currentView);
					bitmaps[1] = this.captureView(view);
					prepareTransition(bitmaps, flag);
					glShape.loadTextures(bitmaps);
				}
	
				
				Animation2 animationToStart = animation;
				if (callback != null) {
					// A null answer from the callback falls back to the default animation for this
					// direction.
					animationToStart = callback.selectAnimation(animationToStart, flag);
					if (animationToStart == null) {
						animationToStart = animation;
					}
				}
				// Stopping first makes the newly set animation start from its beginning even if
				// the shape was still animating.
				glShape.stopAnimation();
				glShape.setAnimation(animationToStart);
				glShape.startAnimation();
				if (!isSameView) {
					// After the delay, the child at index 1 (the old content above the GL surface)
					// is removed, leaving the surface visible; the incoming view is not added
					// until onEnd.
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							View v = GLViewSwitcher.this.getChildAt(1);
							if (v != null) {
								v.setVisibility(View.GONE);
								GLViewSwitcher.this.removeViewInLayout(v);
							}
							
						}
					}, DEFAULT_SHORT_DELAY);
				}
			}
		} else {
			glView = getOrCreateGLView();
			if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);	
			}
			addView(view);
			releaseGLView();
		}
		// Updated before the animation finishes, because onEnd adds currentView back into the
		// layout.
		currentView = view;

	}

	/**
	 * No-op hook called with both captures just before they become textures.
	 */
	public void prepareTransition(Bitmap[] bitmaps, boolean flag) {
	}
	
	/**
	 * Renders the view at the switcher's measured size into a bitmap of the texture size computed
	 * in onLayout.
	 */
	public Bitmap captureView(View view) {
		return TextureUtil.captureView(view, getMeasuredWidth(),
				getMeasuredHeight(), textureWidth, textureHeight);
	}

	public boolean isIdle() {
		return (flags & FLAG_ANIMATING) == 0;
	}

	// Shows the GL surface and marks the switcher busy without switching views.
	public boolean beginAnimation() {
		if ((flags & FLAG_ANIMATING) == 0) {
			glView = getOrCreateGLView();
			flags |= FLAG_ANIMATING;
			// Unlike switchTo, this only hides child 1 and does not remove it. The caller must
			// call endAnimation to clear the busy bit, and that call does not release the GL
			// surface.
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					View v = GLViewSwitcher.this.getChildAt(1);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
				}
			}, DEFAULT_SHORT_DELAY);
			return true;
		}
		return false;
	}

	public void endAnimation() {
		flags &= ~FLAG_ANIMATING;
	}

	public void setGlShape(GLShape glShape) {
		this.glShape = glShape;
		if ((flags & FLAG_LAYOUT_DONE) != 0 && glShape != null) {
			renderer.setShape(glShape);
			glShape.onSizeChanged(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	/**
	 * Read only by onEnd, as the wait before the GL surface is released and the busy bit cleared.
	 */
	public void setShortDelay(int delay) {
		shortDelay = delay;
	}
	
	public void setZdeep(float zdeep) {
		this.zdeep = zdeep;
	}
	
	public float getZdeep() {
		return this.zdeep;
	}

	/**
	 * Also pushes the new duration into animations that already exist, so the change applies to
	 * the next transition.
	 */
	public void setAnimationDuration(int animationDuration) {
		this.animationDuration = animationDuration;
		if (this.nextAnimation != null) {
			this.nextAnimation.setDuration(animationDuration);
		}
		if (this.previousAnimation != null) {
			this.previousAnimation.setDuration(animationDuration);
		}
	}
	
	/**
	 * Forwards the pause to the GL surface's lifecycle; it does nothing until a surface has been
	 * created.
	 */
	public void pauseRendering() {
		if (glView != null) {
			glView.onPause();
		}
	}
	
	public void resumeRendering() {
		if (glView != null) {
			glView.onResume();
		}
	}

	/**
	 * Before the first layout, onLayout configures these and replaces a null with the create
	 * hook's default; after it, non-null ones are configured here and nulls are skipped.
	 */
	public void setAnimations(Animation2 nextAnimation, Animation2 previousAnimation) {
		this.nextAnimation = nextAnimation;
		this.previousAnimation = previousAnimation;
		if ((flags & FLAG_LAYOUT_DONE) != 0) {
			if (nextAnimation != null) {
				nextAnimation.setDuration(animationDuration);
				nextAnimation.setListener(this);
			}
			if (previousAnimation != null) {
				previousAnimation.setDuration(animationDuration);
				previousAnimation.setListener(this);
			}
		}
	}

	@Override
	public void onStart(Animation2 animation) {
	}

	/**
	 * Resetting offset and reversal lets the same animation object be reused for the next switch.
	 * The incoming view is added through post so the view tree changes on the UI thread. It is
	 * skipped when it is already child 1, as in the same-view case. The busy bit clears only after
	 * the GL surface is released, so no new switch starts before then.
	 */
	@Override
	public void onEnd(Animation2 animation) {
		animation.setStartOffset(0);
		animation.setReversed(false);
		this.post(new Runnable() {
			
			@Override
			public void run() {
				currentView.setVisibility(View.VISIBLE);
				if (currentView != GLViewSwitcher.this.getChildAt(1)) {
					GLViewSwitcher.this.addView(currentView);
				}
			}
		});

		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				releaseGLView();
				flags &= ~FLAG_ANIMATING;
			}
		}, shortDelay);
	}

	/**
	 * Read on every frame, but the fog range is computed from z only in initGL, so a later z
	 * change leaves the fog distances as they were.
	 */
	public void setCameraPosition(float eyeX, float eyeY, float eyeZ) {
		this.cameraPosition.set(eyeX, eyeY, eyeZ);
	}
	
	/**
	 * shouldAnimate returning false makes switchTo swap views immediately; selectAnimation may
	 * return a replacement, and null keeps the default.
	 */
	public static interface AnimationCallback {
		Animation2 selectAnimation(Animation2 oldAnimation, boolean flag);

		boolean shouldAnimate(Animation2 oldAnimation, boolean flag);
	}
	
	/**
	 * After the base clear it translates by cameraPosition, so the shape is drawn at the camera
	 * offset.
	 */
	private class SceneRenderer extends GLShapeRenderer {
		@Override
		protected void clearFrame(GL10 gl) {
			super.clearFrame(gl);
			gl.glTranslatef(GLViewSwitcher.this.cameraPosition.x,
					GLViewSwitcher.this.cameraPosition.y, GLViewSwitcher.this.cameraPosition.z);
		}
		
		@Override
		protected void initGL(GL10 gl, EGLConfig config) {
			super.initGL(gl, config);
			gl.glFogfv(GL10.GL_FOG_COLOR, FOG_COLOR);
			gl.glFogf(GL10.GL_FOG_DENSITY, 1.0f);
			gl.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
			// With the default z of -1.26, fog starts at 1.26 and ends at 2.26, so faces swinging
			// back past the front plane darken towards black.
			gl.glFogf(GL10.GL_FOG_START, -cameraPosition.z);
			gl.glFogf(GL10.GL_FOG_END, -cameraPosition.z + 1.0f);
			gl.glFogx(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
			gl.glEnable(GL10.GL_FOG);
		}
	}
	
	/**
	 * Over the animation time t, rotateY goes from 0 to -180 degrees (forward) or +180 (backward).
	 * translateZ is -0.5·sin(πt), so at t = 0.5 the shape is edge-on at ±90 degrees and pushed
	 * back 0.5, and at t = 1 it returns to depth 0.
	 */
	public static class FlipAnimation extends Animation2 {

		private static final int ROTATION_DEGREES = 180;
		private static final float DEPTH_OFFSET = 0.5f;
		private boolean front = true;

		FlipAnimation(boolean front) {
			this.front = front;
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, GLShape target) {
			if (front) {
				target.rotateY = -ROTATION_DEGREES * interpolatedTime;
				target.translateZ = (float) Math.sin(interpolatedTime * Math.PI) * -DEPTH_OFFSET;
			} else {
				target.rotateY = ROTATION_DEGREES * interpolatedTime;
				target.translateZ = (float) Math.sin(interpolatedTime * Math.PI) * -DEPTH_OFFSET;
			}
		}

	}
	
	/**
	 * Front and back faces show the two captured bitmaps through a two-texture loader, while left
	 * and right faces use per-vertex RGBA colours (4 vertices × 4 floats). The length-2 arrays are
	 * indexed by Plane.order, so those planes' order values must be 0 or 1.
	 */
	public static class TexturedCube extends GLCube {
		private FloatBuffer[] colorBuffers;
		private FloatBuffer[] textureBuffers;
		private GLTextureLoader textureHelper;
		
		public TexturedCube(float sizeX, float sizeY, float sizeZ) {
			super(sizeX, sizeY, sizeZ);
			float[][] currentCubeFaceColors = new float[][] {
					new float[] { 0.97f, 0.84f, 0.59f, 1.0f, 0.46f, 0.3f,
							0.18f, 1.0f, 0.62f, 0.4f, 0.24f, 1.0f, 0.97f, 0.84f,
							0.59f, 1.0f, },
					new float[] {
							0.46f, 0.3f, 0.18f, 1.0f, 0.97f, 0.84f, 0.59f,
							1.0f, 0.97f, 0.84f, 0.59f, 1.0f, 0.62f, 0.4f,
							0.24f, 1.0f,
					}, };

			colorBuffers = new FloatBuffer[2];
			colorBuffers[Plane.Left.order] = createFloatBuffer(currentCubeFaceColors[0]);
			colorBuffers[Plane.Right.order] = createFloatBuffer(currentCubeFaceColors[1]);
			textureHelper = new GLTextureLoader(2);
			setTextureLoader(textureHelper);
		}
		
		@Override
		public void onSizeChanged(int width, int height) {
			super.onSizeChanged(width, height);
			updateTextureCoords(width, height);
		}
		
		/**
		 * u and v are the part of the power-of-two texture the capture fills; for a width of 720
		 * rounded to 1024, u is 0.703125. The back face lists the same corners in a different
		 * vertex order from the front.
		 */
		void updateTextureCoords(int width, int height) {
			int realWidth = TextureUtil.nextPowerOfTwo(width);
			int realHeight = TextureUtil.nextPowerOfTwo(height);
			float u = (float) width / realWidth;
			float v = (float) height / realHeight;
			float[][] cubeTextures = new float[][] {
					{ u, 0.0f,
							0.0f, 0.0f,
							0.0f, v,
							u, v
					},
					{ 0.0f, v,
							u, v,
							u, 0.0f,
							0.0f, 0.0f
					} };
			textureBuffers = new FloatBuffer[2];
			textureBuffers[Plane.Front.order] = createFloatBuffer(cubeTextures[0]);
			textureBuffers[Plane.Back.order] = createFloatBuffer(cubeTextures[1]);
		}

		@Override
		protected void drawFace(GL10 gl, Plane plane) {
			switch (plane) {
			case Front:
			case Back:
				// Until the loader reports ready and coordinates exist, which first happens after
				// onSizeChanged, the face is drawn untextured by the base class.
				if (textureHelper == null || !textureHelper.isReady()
						|| textureBuffers == null
						|| textureBuffers[plane.order] == null) {
					super.drawFace(gl, plane);
					break;
				}
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, getTextureName(plane.order));
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffers[plane.order]);
				super.drawFace(gl, plane);
				// Client state and texturing are turned off again after each face, so the next
				// face starts without them.
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);
				break;
			case Left:
			case Right:
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffers[plane.order]);
				super.drawFace(gl, plane);
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				break;
			}
		}
	}

}

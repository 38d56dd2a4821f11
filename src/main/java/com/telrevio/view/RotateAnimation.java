package com.telrevio.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Card flip around the vertical axis through (centerX, centerY): the view turns edge-on, then
 * comes back front-facing, which is when the caller swaps its content (interpolatedTime past
 * 0.5). rotateIncrease chooses the direction of the turn.
 */
public class RotateAnimation extends Animation {

	public interface InterpolatedTimeListener {
		public void interpolatedTime(float interpolatedTime);
	}

	private static final long DURATION = 800;
	private static final float DEPTH = 300f;

	private final float centerX;
	private final float centerY;
	private final boolean rotateIncrease;
	private InterpolatedTimeListener listener;
	private Camera camera;

	public RotateAnimation(float centerX, float centerY, boolean rotateIncrease) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.rotateIncrease = rotateIncrease;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Created here, so applyTransformation relies on initialize having run first.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The listener gets every frame's time before the transform; the caller watches for it to
		// pass 0.5.
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// 0..90 degrees in the first half, -90..0 in the second, so the face never shows mirrored.
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			// Example: at 0.75 the angle is 135 - 180 = -45.
			degrees -= 180f;
		}
		if (!rotateIncrease) {
			degrees = -degrees;
		}
		// Depth is 0 at the start and end and peaks at 300 halfway, when the view is edge-on.
		float depth = DEPTH * (float) Math.sin(Math.PI * interpolatedTime);
		Matrix matrix = t.getMatrix();
		// The camera is reused across frames, so save and restore keep the moves from adding up.
		camera.save();
		camera.translate(0, 0, depth);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Shifting before and after makes the turn pivot on (centerX, centerY) instead of the
		// top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}

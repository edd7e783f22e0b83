package com.ralvator.util;

import org.andengine.engine.camera.Camera;
import org.andengine.util.math.MathUtils;

/**
 * A camera that can shake: for a while it moves the view by up to the given number of pixels each
 * frame, then puts it back where it was.
 */
public class ShakeCamera extends Camera {
	private boolean shaking;
	private float duration;
	private float intensity;
	private float elapsed;
	private float centerX;
	private float centerY;

	public ShakeCamera(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	public void shake(float duration, float intensity) {
		if (!shaking) {
			shaking = true;
			centerX = getCenterX();
			centerY = getCenterY();
		}
		this.duration = duration;
		this.intensity = intensity;
		elapsed = 0;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		if (shaking) {
			elapsed += pSecondsElapsed;
			if (elapsed >= duration) {
				shaking = false;
				setCenter(centerX, centerY);
			} else {
				int range = (int) intensity;
				setCenter(centerX + MathUtils.random(-range, range),
						centerY + MathUtils.random(-range, range));
			}
		}
	}
}

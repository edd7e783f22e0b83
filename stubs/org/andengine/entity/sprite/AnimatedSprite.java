// Stand-in for the AndEngine API (not the engine, draws nothing): a tiled sprite that steps
// through its frames as the engine ticks and tells its listener as they pass. A loop count of 0
// plays the frames once; LOOP_CONTINUOUSLY repeats them without end.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Unlike AndEngine, this stub has no call to stop a running animation or ask whether one is
 * running.
 */
public class AnimatedSprite extends TiledSprite {
	public static final int LOOP_CONTINUOUSLY = -1;

	private long[] mFrameDurations;
	private int[] mFrames;
	private int mInitialLoopCount;
	private int mRemainingLoopCount;
	private IAnimationListener mAnimationListener;
	private boolean mAnimationRunning;
	private int mFrameIndex;
	private float mFrameMillisecondsElapsed;

	public AnimatedSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public AnimatedSprite(float pX, float pY, float pWidth, float pHeight,
			TiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public void animate(long pFrameDurationEach) {
		animate(pFrameDurationEach, true, null);
	}

	public void animate(long pFrameDurationEach, boolean pLoop, IAnimationListener pAnimationListener) {
		long[] frameDurations = new long[getTileCount()];
		int[] frames = new int[frameDurations.length];
		for (int i = 0; i < frames.length; i++) {
			frameDurations[i] = pFrameDurationEach;
			frames[i] = i;
		}
		animate(frameDurations, frames, pLoop ? LOOP_CONTINUOUSLY : 0, pAnimationListener);
	}

	/**
	 * AndEngine rejects frame durations and frames of differing lengths; this stub checks neither.
	 */
	public void animate(long[] pFrameDurations, int[] pFrames, int pLoopCount,
			IAnimationListener pAnimationListener) {
		mFrameDurations = pFrameDurations;
		mFrames = pFrames;
		mInitialLoopCount = pLoopCount;
		mRemainingLoopCount = pLoopCount;
		mAnimationListener = pAnimationListener;
		mFrameIndex = 0;
		mFrameMillisecondsElapsed = 0;
		mAnimationRunning = true;
		setCurrentTileIndex(mFrames[0]);
		// This stub reports the start at once, inside animate, whereas AndEngine reports it on the
		// first update after animate.
		if (mAnimationListener != null) {
			mAnimationListener.onAnimationStarted(this, mInitialLoopCount);
		}
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		if (!mAnimationRunning) {
			return;
		}
		mFrameMillisecondsElapsed += pSecondsElapsed * 1000f;
		IAnimationListener listener = mAnimationListener;
		while (mAnimationRunning && mFrameMillisecondsElapsed >= mFrameDurations[mFrameIndex]) {
			mFrameMillisecondsElapsed -= mFrameDurations[mFrameIndex];
			int oldFrameIndex = mFrameIndex;
			mFrameIndex++;
			if (mFrameIndex == mFrames.length) {
				if (mRemainingLoopCount == 0) {
					mAnimationRunning = false;
					if (listener != null) {
						listener.onAnimationFinished(this);
					}
					return;
				}
				if (mRemainingLoopCount != LOOP_CONTINUOUSLY) {
					mRemainingLoopCount--;
				}
				mFrameIndex = 0;
				if (listener != null) {
					listener.onAnimationLoopFinished(this, mRemainingLoopCount, mInitialLoopCount);
				}
			}
			setCurrentTileIndex(mFrames[mFrameIndex]);
			if (listener != null) {
				listener.onAnimationFrameChanged(this, oldFrameIndex, mFrameIndex);
			}
		}
	}

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
				int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
				int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}

// Stand-in for the AndEngine API (not the engine): a modifier that runs for its duration, sets its
// value along the ease (linear without one), ends exactly on the target and tells its listener
// once when it starts and once when it finishes.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class EntityModifier implements IEntityModifier {
	protected final float mDuration;
	protected final IEaseFunction mEaseFunction;
	/**
	 * This stub holds only the one listener passed to its constructor, or null, whereas AndEngine
	 * keeps a list of listeners that can be added and removed.
	 */
	protected final IEntityModifierListener mEntityModifierListener;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;
	private boolean mAutoUnregisterWhenFinished = true;

	protected EntityModifier(float pDuration, IEaseFunction pEaseFunction,
			IEntityModifierListener pEntityModifierListener) {
		mDuration = pDuration;
		mEaseFunction = pEaseFunction;
		mEntityModifierListener = pEntityModifierListener;
	}

	@Override
	public float getDuration() {
		return mDuration;
	}

	@Override
	public final float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		// On the first update, this stub only marks the modifier started and tells the listener.
		// AndEngine also sets the modifier's start value at that point.
		if (!mStarted) {
			mStarted = true;
			if (mEntityModifierListener != null) {
				mEntityModifierListener.onModifierStarted(this, pItem);
			}
		}
		float secondsUsed = onManagedUpdate(pSecondsElapsed, pItem);
		if (isOver()) {
			mFinished = true;
			if (mEntityModifierListener != null) {
				mEntityModifierListener.onModifierFinished(this, pItem);
			}
		}
		return secondsUsed;
	}

	protected float onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
		float secondsLeft = mDuration - mSecondsElapsed;
		mSecondsElapsed = pSecondsElapsed >= secondsLeft ? mDuration : mSecondsElapsed + pSecondsElapsed;
		float percentage = mSecondsElapsed >= mDuration ? 1f
				: mEaseFunction == null ? mSecondsElapsed / mDuration
						: mEaseFunction.getPercentage(mSecondsElapsed, mDuration);
		onSetValue(pItem, percentage);
		return Math.min(pSecondsElapsed, secondsLeft);
	}

	protected boolean isOver() {
		return mSecondsElapsed >= mDuration;
	}

	protected void onSetValue(IEntity pItem, float pPercentage) {
	}

	protected static float getValue(float pFrom, float pTo, float pPercentage) {
		return pPercentage >= 1f ? pTo : pFrom + (pTo - pFrom) * pPercentage;
	}

	protected static IEntityModifier[] deepCopy(IEntityModifier[] pEntityModifiers) {
		IEntityModifier[] copies = new IEntityModifier[pEntityModifiers.length];
		for (int i = 0; i < copies.length; i++) {
			copies[i] = pEntityModifiers[i].deepCopy();
		}
		return copies;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public boolean isAutoUnregisterWhenFinished() {
		return mAutoUnregisterWhenFinished;
	}

	@Override
	public void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished) {
		mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished;
	}

	@Override
	public void reset() {
		mStarted = false;
		mFinished = false;
		mSecondsElapsed = 0;
	}
}

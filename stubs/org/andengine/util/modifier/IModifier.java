// Stand-in for the AndEngine API (not the engine): something that changes an item over time.
package org.andengine.util.modifier;

public interface IModifier<T> {
	float getDuration();

	/** Advances by up to the given seconds and returns the seconds it used. */
	float onUpdate(float pSecondsElapsed, T pItem);

	boolean isFinished();

	boolean isAutoUnregisterWhenFinished();

	void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished);

	void reset();

	IModifier<T> deepCopy();
}

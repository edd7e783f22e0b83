// Stand-in for the AndEngine API (not the engine): maps elapsed time to the share of the change.
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	float getPercentage(float pSecondsElapsed, float pDuration);
}

// Stand-in for the AndEngine API (not the engine).
package org.andengine.engine.options;

public enum ScreenOrientation {
	PORTRAIT_FIXED
}

// Stand-in for the AndEngine API (not the engine, no rendering): the view the game is shown in.
// It turns the view's touches into TouchEvents in camera coordinates and hands them to the engine.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(Context pContext) {
		super(pContext);
	}

	public RenderSurfaceView(Context pContext, AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
	}

	public void setEngine(Engine pEngine) {
		mEngine = pEngine;
	}

	@Override
	public boolean onTouchEvent(MotionEvent pMotionEvent) {
		if (mEngine == null || getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		Camera camera = mEngine.getCamera();
		float x = camera.getXMin() + pMotionEvent.getX() * camera.getWidth() / getWidth();
		float y = camera.getYMin() + pMotionEvent.getY() * camera.getHeight() / getHeight();
		mEngine.onTouch(new TouchEvent(x, y, pMotionEvent.getActionMasked()));
		return true;
	}
}

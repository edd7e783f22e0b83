// Stand-in for the AndEngine API (not the engine): a scene shown over another for a menu.
package org.andengine.entity.scene.menu;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;

public class MenuScene extends Scene {
	private final Camera mCamera;

	public MenuScene(Camera pCamera) {
		mCamera = pCamera;
	}
}

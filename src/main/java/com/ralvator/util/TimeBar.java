/*
 * A sprite whose width shows the time left.
 */
package com.ralvator.util;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * The time bar: its width shows the time left.
 */
public class TimeBar extends Sprite {

	public TimeBar(float pX, float pY, TextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
	}

	/**
	 * Keeps the left edge, so the bar shrinks toward the left, with the texture squeezed to fit.
	 */
	public void setBarWidth(float width) {
		setWidth(width);
	}
}

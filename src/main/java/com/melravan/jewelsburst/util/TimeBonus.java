package com.melravan.jewelsburst.util;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A pooled, animated time-bonus token that flies from a cleared time-bonus jewel to the time bar.
 */
public class TimeBonus extends BombSprite {
	public TimeBonus(float pX, float pY, TiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}
}

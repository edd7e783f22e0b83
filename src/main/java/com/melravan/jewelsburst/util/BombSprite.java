/*
 * Adds an in-use flag to an animated sprite so pooled effects can be told apart; the flag changes
 * nothing by itself and is read and set by whoever keeps the pool. MarkBomb and TimeBonus inherit
 * it.
 */
package com.melravan.jewelsburst.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A pooled animated effect: a burst, a ray, a fire line or a flash.
 */
public class BombSprite extends AnimatedSprite {
	private boolean inUse;

	/**
	 * Keeps the size of one tile of the region.
	 */
	public BombSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	/**
	 * Stretches each tile to the given size.
	 */
	public BombSprite(float pX, float pY, float pWidth, float pHeight,
			TiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
}

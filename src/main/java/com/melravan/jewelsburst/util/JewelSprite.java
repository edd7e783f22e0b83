package com.melravan.jewelsburst.util;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A pooled jewel on the board. Type t shows tile t-1 of jewel.tex, whose 7 columns are the colours
 * and whose rows are the kinds: plain 1-7, bomb 8-14, fire 15-21, ray 22-28, time bonus 29-35 and
 * stone 36-42.
 */
public class JewelSprite extends TiledSprite {
	public static final int JEWEL_NORMAL = 0;
	public static final int JEWEL_MOVING = 1;

	private int type;
	private int jewelState = JEWEL_NORMAL;
	private int row;
	private int column;
	private boolean inUse;

	public JewelSprite(float pX, float pY, float pWidth, float pHeight,
			TiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		setCurrentTileIndex(type - 1);
	}

	public int getJewelState() {
		return jewelState;
	}

	public void setJewelState(int jewelState) {
		this.jewelState = jewelState;
	}

	public void setRowColumn(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
}

/*
 * Keeps one sprite per digit slot, each with its own copy of the font region. setNumber picks the
 * tiles and hides unused slots, and both setNumber and setPosition call layout, which recomputes
 * size and place from the stored x, y and the current number. attach must run once, onto the scene
 * or one of its child layers, before any digit shows.
 */
package com.ralvator.util;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Shows a whole number as digit sprites of a 10-tile font ('0' to '9'), at most maxDigits of them,
 * scaled down where needed to fit within width x height, and centred there or set from the left.
 */
public class TextSprite {
	private final TiledSprite[] digits;
	private final float width;
	private final float height;
	private final boolean centred;
	private final Scene scene;
	private float x;
	private float y;
	private int number;

	public TextSprite(int maxDigits, float width, float height, boolean centred,
			TiledTextureRegion digitFont, Scene scene, BaseGameActivity activity) {
		this.width = width;
		this.height = height;
		this.centred = centred;
		this.scene = scene;
		digits = new TiledSprite[maxDigits];
		for (int i = 0; i < maxDigits; i++) {
			digits[i] = new TiledSprite(0, 0, digitFont.deepCopy(),
					activity.getVertexBufferObjectManager());
		}
		// Starts by showing "0", laid out at 0, 0 until setPosition is called.
		setNumber(0);
	}

	public void attach() {
		for (TiledSprite digit : digits) {
			scene.attachChild(digit);
		}
	}

	public void attach(int layer) {
		for (TiledSprite digit : digits) {
			// The layer index must name an existing child of the scene.
			scene.getChildByIndex(layer).attachChild(digit);
		}
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		layout();
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
		String text = String.valueOf(number);
		// Keeps the last digits: 12345 with 3 slots shows "345".
		if (text.length() > digits.length) {
			text = text.substring(text.length() - digits.length);
		}
		for (int i = 0; i < digits.length; i++) {
			digits[i].setVisible(i < text.length());
			if (i < text.length()) {
				digits[i].setCurrentTileIndex(text.charAt(i) - '0');
			}
		}
		layout();
	}

	private void layout() {
		int shown = Math.min(String.valueOf(number).length(), digits.length);
		float digitWidth = digits[0].getTiledTextureRegion().getWidth();
		float digitHeight = digits[0].getTiledTextureRegion().getHeight();
		// The scale never exceeds 1: digits 30x40 in a 60x40 box with 3 shown give min(1, 1,
		// 60/90), about 0.67, or 20 px per digit.
		float scale = Math.min(1f, Math.min(height / digitHeight, width / (digitWidth * shown)));
		// In that example, 3 digits fill all 60 px, so left equals x.
		float left = centred ? x + (width - digitWidth * scale * shown) / 2f : x;
		float top = y + (height - digitHeight * scale) / 2f;
		// Hidden slots are resized and placed too, so they line up when a longer number shows
		// them.
		for (int i = 0; i < digits.length; i++) {
			digits[i].setWidth(digitWidth * scale);
			digits[i].setHeight(digitHeight * scale);
			digits[i].setPosition(left + i * digitWidth * scale, top);
		}
	}
}

package com.melravan.jewelsburst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melravan.jewelsburst.util.JewelSprite;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * Test support: launches the app under Robolectric, its host here, touches its surface view the
 * way a player does, lets the engine's clock run and reads the game's state.
 */
final class Player {
	private Player() {
	}

	/** Launches the main menu, as the launcher does. */
	static MainActivity launch() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(0.05);
		return menu;
	}

	/** Launches the menu, then the game screen at the given level as Play would, and runs the game until the player may move. */
	static JewelsBurst startGame(int level) {
		launch();
		JewelsBurst game = Robolectric.buildActivity(JewelsBurst.class,
				new Intent().putExtra("level", level)).setup().get();
		for (int i = 0; i < 120 && game.game.gameState != 3; i++) {
			run(0.05);
		}
		return game;
	}

	/** Advances the main looper's clock, on which the engine ticks. */
	static void run(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** The render surface: the game layout's view, or the menu's content view. */
	static View surface(Activity activity) {
		View view = activity.findViewById(R.id.andengine_surface);
		return view != null ? view
				: ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Sends one touch at a point in camera coordinates through the surface view. */
	static void touch(Activity activity, int action, float cameraX, float cameraY) {
		View view = surface(activity);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action,
				cameraX * view.getWidth() / 480f,
				cameraY * view.getHeight() / MainActivity.CAMERA_HEIGHT, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(Activity activity, float cameraX, float cameraY) {
		touch(activity, MotionEvent.ACTION_DOWN, cameraX, cameraY);
		touch(activity, MotionEvent.ACTION_UP, cameraX, cameraY);
	}

	/** Taps the middle of a board cell. */
	static void tapCell(JewelsBurst game, int row, int column) {
		tap(game, 18 + column * 64 + 32, 86 + row * 64 + 32);
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int[][] grids(JewelsBurst game) {
		return get(game.game, "grids");
	}

	static JewelSprite[][] jewels(JewelsBurst game) {
		return get(game.game, "jewelSprites");
	}

	/**
	 * Lays out the board: types[row] is a string of one letter a cell, 'a' to 'g' the plain colours
	 * 1 to 7, 'A' to 'G' those colours as bombs (+7), a digit d a special of colour 1 plus 7*d
	 * (2 fire, 3 ray, 4 time bonus, 5 a stone). Cells that hold no jewel are left as they are.
	 */
	static void setBoard(JewelsBurst game, String... types) {
		int[][] grids = grids(game);
		JewelSprite[][] jewels = jewels(game);
		for (int row = 0; row < 9; row++) {
			for (int column = 0; column < 7; column++) {
				if (jewels[row][column] == null) {
					continue;
				}
				char c = types[row].charAt(column);
				int type = c >= 'a' ? c - 'a' + 1 : c >= 'A' ? c - 'A' + 8 : 1 + 7 * (c - '0');
				jewels[row][column].setType(type);
				grids[row][column] = type >= 36 ? type : (type - 1) % 7 + 1;
			}
		}
	}
}

/*
 * Drives the game screen through Robolectric and Player to check pausing, leaving and returning,
 * the banner on tall screens, and an exception raised once a level-four game has run for a while.
 * Each test taps camera coordinates or sends keys, then idles the main looper so engine ticks and
 * timers fire before it asserts on the game's state, the pause child scene and the shared
 * background music. Game time is read before and after an idle period to tell a stopped clock from
 * a running one.
 */
package com.melravan.jewelsburst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 14-16: pause, leaving and returning, the banner, the package check. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	/**
	 * Looks only among the direct children of the activity's content view, so an AdView nested
	 * deeper would not count as a banner.
	 */
	private static boolean hasBanner(JewelsBurst game) {
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof AdView) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pauseButtonAndBackKeyOpenThePauseMenu() {
		JewelsBurst game = Player.startGame(1);
		Game board = game.game;
		// Shifts the pause menu's button heights, given for a 720-high camera, by the extra camera
		// height; it is 0 when CAMERA_HEIGHT is 720.
		int top = MainActivity.CAMERA_HEIGHT - 720;
		Player.tap(game, 430, 35);
		assertFalse(board.gameScene.hasChildScene()); // shown after the 150 ms press
		// Idling 0.2 s lets the press delay pass, so the pause scene is attached after this.
		Player.run(0.2);
		assertTrue(board.gameScene.hasChildScene() && board.gamePaused);
		assertFalse(MainActivity.backMusic.isPlaying());
		float time = board.time;
		Player.run(1);
		// Exact equality: while paused, a full second of ticks must not move the game clock at
		// all.
		assertEquals(time, board.time, 0f);
		Player.tap(game, 240, top + 340); // Resume
		Player.run(0.3);
		assertFalse(board.gameScene.hasChildScene());
		assertTrue(MainActivity.backMusic.isPlaying());
		Player.run(1);
		// Half of the idled second is margin enough to show the clock runs again after Resume.
		assertTrue(board.time > time + 0.5f);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(board.gameScene.hasChildScene());
		assertFalse(MainActivity.backMusic.isPlaying());
		Player.tap(game, 240, top + 470); // Menu
		Player.run(0.3);
		assertTrue(game.isFinishing());
		assertTrue(MainActivity.backMusic.isPlaying());
		// Only created, never started, so the back key arrives before any game exists; it must
		// still be consumed.
		JewelsBurst loading = Robolectric.buildActivity(JewelsBurst.class).create().get(); // no game yet
		assertTrue(loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void leavingStopsTheEngineAndMusicAndTallScreensGetABanner() {
		Player.launch();
		ActivityController<JewelsBurst> screen = Robolectric.buildActivity(JewelsBurst.class,
				new Intent().putExtra("level", 1)).setup();
		JewelsBurst game = screen.get();
		Player.run(3);
		assertFalse(hasBanner(game)); // camera 480x720
		screen.pause();
		float time = game.game.time;
		Player.run(1);
		assertEquals(time, game.game.time, 0f);
		assertFalse(MainActivity.backMusic.isPlaying());
		screen.resume();
		Player.run(1);
		assertTrue(game.game.time > time + 0.5f);
		assertTrue(MainActivity.backMusic.isPlaying());
		// The menu is launched again after the qualifier change, so that it is created on the
		// taller screen before the game screen that should show a banner.
		RuntimeEnvironment.setQualifiers("w320dp-h640dp"); // camera 480x960
		Player.launch();
		assertTrue(hasBanner(Robolectric.buildActivity(JewelsBurst.class).setup().get()));
	}

	@Test
	public void packageCheckEndsALevelFourGame() {
		Player.startGame(4);
		// 26 s of clock goes past the level-four check; startsWith also accepts Game's inner
		// classes, and the top frame must be onTimePassed, so the exception comes from a timer
		// callback.
		StackTraceElement at = assertThrows(RuntimeException.class, () -> Player.run(26)).getStackTrace()[0];
		assertTrue(at.toString(), at.getClassName().startsWith(Game.class.getName())
				&& at.getMethodName().equals("onTimePassed"));
	}
}

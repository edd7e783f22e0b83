package com.melravan.jewelsburst;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, not a test of the suite: Robolectric, the host here, launches the main menu;
 * Play is tapped on the menu's surface as a player would; the host starts the game screen it asks
 * for; the game runs three seconds of its clock, and what shows is printed.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		MainActivity menu = Player.launch();
		System.out.println("Screen: menu, camera " + MainActivity.CAMERA_WIDTH + "x"
				+ MainActivity.CAMERA_HEIGHT + ", music playing: " + MainActivity.backMusic.isPlaying());
		Player.tap(menu, 240, 275);
		Intent play = shadowOf(menu).getNextStartedActivity();
		JewelsBurst game = Robolectric.buildActivity(JewelsBurst.class, play).setup().get();
		Player.run(3);
		System.out.println("Screen: game, level " + game.currLevel + ", game state "
				+ game.game.gameState + ", time left " + (300 - game.game.time) + " s");
	}
}

/*
 * Plays the game screen under Robolectric through the Player helper, which also reads the game's
 * private fields by name. Each test starts a level and waits for the settled state 3, rewrites the
 * board from BASE with letter edits, then makes moves and waits for numbered game states while it
 * checks grids, sprites, score, the HUD and saved preferences. BASE contains no 'g', so every run
 * in a test comes from its edits.
 */
package com.melravan.jewelsburst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.melravan.jewelsburst.util.BlockSprite;
import com.melravan.jewelsburst.util.JewelSprite;
import com.melravan.jewelsburst.util.MarkSprite;
import com.ralvator.util.TimeBar;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.TiledSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 5-13 of NOTES.md, each on its plain path: touches on the surface view and the engine's clock. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** No run and no move: colour (row + column) % 6. Refills never bring 'g'. */
	static final String[] BASE = { "abcdefa", "bcdefab", "cdefabc", "defabcd", "efabcde",
			"fabcdef", "abcdefa", "bcdefab", "cdefabc" };

	/** Lays out BASE changed by edits "rcX" (row, column, letter). */
	static void lay(JewelsBurst g, String... edits) {
		// Nine rows of seven columns, the same size that board() checks.
		char[][] b = new char[9][];
		for (int r = 0; r < 9; r++)
			b[r] = BASE[r].toCharArray();
		for (String e : edits)
			b[e.charAt(0) - '0'][e.charAt(1) - '0'] = e.charAt(2);
		String[] rows = new String[9];
		for (int r = 0; r < 9; r++)
			rows[r] = new String(b[r]);
		Player.setBoard(g, rows);
	}

	/** Runs the clock in 1 ms steps until the game is in the state. */
	static void until(JewelsBurst g, int state) {
		// At most 8000 steps, or 8 s of game time; after that the assertion reports the state
		// actually reached.
		for (int i = 0; i < 8000 && g.game.gameState != state; i++)
			Player.run(0.001);
		assertEquals(state, g.game.gameState);
	}

	/** Starts the level and lets its first board settle. */
	static JewelsBurst start(int level) {
		JewelsBurst g = Player.startGame(level);
		until(g, 3);
		return g;
	}

	static void swap(JewelsBurst g, int row, int column, int row2, int column2) {
		// A first tap selects the cell and a second one on a neighbour asks for the swap.
		Player.tapCell(g, row, column);
		Player.tapCell(g, row2, column2);
	}

	static int score(JewelsBurst g) {
		return Player.<Integer>get(g.game, "score");
	}

	/** The digits a number sprite shows. */
	static String shown(Object owner, String name) {
		String s = "";
		// Joins the tile indices of the visible digit sprites, so 4321 reads "4321".
		for (TiledSprite d : Player.<TiledSprite[]>get(Player.get(owner, name), "digits"))
			s += d.isVisible() ? d.getCurrentTileIndex() : "";
		return s;
	}

	/** Every cell of the level holds a jewel at its slot (sign 0), or every jewel lies below it (1). */
	static void board(JewelsBurst g, int sign) {
		// y grows downward, so a positive sign means the jewel lies below its slot and a negative
		// one above; cells whose grid entry is -1 are skipped.
		Point[][] p = Player.get(g.game, "points");
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 7; c++)
				if (Player.grids(g)[r][c] != -1)
					assertEquals(sign, (int) Math.signum(Player.jewels(g)[r][c].getY() - p[r][c].y));
	}

	static void tapEntity(JewelsBurst g, Object e) {
		Entity b = (Entity) e;
		Player.tap(g, b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
	}

	@Test
	public void gameStartBuildsRevealsAndShowsHud() {
		// Saved before the start so the HUD has a best score to read.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit()
				.putInt("best1", 4321).commit();
		JewelsBurst g = start(1);
		assertEquals(View.GONE, g.findViewById(R.id.loadingImage).getVisibility());
		assertEquals(3, g.game.gameState);
		board(g, 0);
		BlockSprite[][] blocks = Player.get(g.game, "blockSprites");
		int[][] hits = Player.get(g.game, "blocks");
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 7; c++) {
				// Jewels sit on layer 1 of the game scene and blocks on layer 0.
				assertSame(g.game.gameScene.getChildByIndex(1), Player.jewels(g)[r][c].getParent());
				assertEquals(1f, Player.jewels(g)[r][c].getAlpha(), 0);
				assertSame(g.game.gameScene.getChildByIndex(0), blocks[r][c].getParent());
				assertEquals(1f, blocks[r][c].getAlpha(), 0);
				// Each block shows as its tile the number of hits it has left.
				assertEquals(hits[r][c], blocks[r][c].getCurrentTileIndex());
			}
		assertEquals("1", shown(g.game, "levelString"));
		assertEquals("4321", shown(g.game, "bestScoreString"));
		TimeBar bar = Player.get(g.game, "timebar");
		float full = Player.get(g.game, "barWidth");
		assertEquals(g.timebarRegion.getWidth(), full, 0);
		assertTrue(g.game.time > 0 && g.game.time < 10); // the clock runs from the first check
		// With 3 s gone, the bar is (300 - 3) / 300 = 0.99 of its full width.
		assertEquals(full * (300 - g.game.time) / 300, bar.getWidth(), 0.01);
	}

	@Test
	public void tapSwapClearsARunElseSwapsBackOrMovesTheSelection() {
		JewelsBurst g = start(1);
		// Swapping (4, 2) with (5, 2) lines up g at (4, 0), (4, 1) and (4, 2).
		lay(g, "40g", "41g", "52g");
		int[][] grids = Player.grids(g);
		int[][] before = new int[9][];
		for (int r = 0; r < 9; r++)
			before[r] = grids[r].clone();
		// The cells are not neighbours, so no swap starts and the game stays in state 3.
		swap(g, 0, 0, 0, 2); // two cells away: the selection moves to (0, 2)
		assertEquals(3, g.game.gameState);
		Player.tapCell(g, 0, 3); // no run: swap, then back
		until(g, 8);
		// In state 8 the grid still shows the two jewels traded.
		assertEquals(before[0][3], grids[0][2]);
		until(g, 3);
		assertTrue(Arrays.deepEquals(before, grids));
		JewelSprite moved = Player.jewels(g)[4][2];
		int s = score(g);
		swap(g, 4, 2, 5, 2);
		// The same sprite now sits one row down, and the three cleared cells read 0.
		until(g, 6);
		assertSame(moved, Player.jewels(g)[5][2]);
		assertEquals(0, grids[4][0] + grids[4][1] + grids[4][2]);
		// A run of three scores 60.
		assertEquals(s + 60, score(g));
	}

	@Test
	public void dragOverTenPixelsSwapsWithTheNeighbour() {
		JewelsBurst g = start(1);
		lay(g, "40g", "41g", "43g");
		JewelSprite moved = Player.jewels(g)[4][2];
		// A 10 px drag is not enough; the next move, 11 px from the start, triggers the swap.
		Player.touch(g, MotionEvent.ACTION_DOWN, 178, 374); // the middle of (4, 2)
		Player.touch(g, MotionEvent.ACTION_MOVE, 188, 374);
		Player.run(0.05);
		assertEquals(3, g.game.gameState);
		Player.touch(g, MotionEvent.ACTION_MOVE, 189, 374);
		until(g, 6);
		assertSame(moved, Player.jewels(g)[4][3]);
		// The g dragged right ends at (4, 2) and completes the run, which clears that cell.
		assertEquals(0, Player.grids(g)[4][2]);
	}

	@Test
	public void clearDropsJewelsIntoASecondMatch() {
		JewelsBurst g = start(1);
		// Row 5 becomes g g g, and the clear lets the e at (4, 0) fall to (5, 0), on top of the e
		// at (6, 0) and (7, 0).
		lay(g, "50g", "51g", "62g", "40e", "60e", "70e");
		Player.run(1); // the combo count resets after 1 s of play
		int s = score(g);
		swap(g, 5, 2, 6, 2);
		until(g, 6);
		// The count goes from 1 on the first clear to 2 on the chained one.
		assertEquals(1, g.game.jewelSoundIndex);
		assertEquals(s + 60, score(g));
		s = score(g);
		until(g, 5);
		until(g, 6); // the e above falls between the two below: a second clear
		assertEquals(2, g.game.jewelSoundIndex);
		int[][] grids = Player.grids(g);
		assertEquals(0, grids[5][0] + grids[6][0] + grids[7][0]);
		// The chained clear scores at least 90, more than the 60 of the first.
		assertTrue(score(g) - s >= 90);
	}

	@Test
	public void runOfFourLeavesABombThatClearsItsSquare() {
		JewelsBurst g = start(1);
		int[][] grids = Player.grids(g);
		// spare moves in columns 2 and 5 keep the board from a reshuffle, which would replace the bomb
		lay(g, "80g", "81g", "83g", "72g", "22g", "32g", "52g", "35g", "45g", "65g");
		// Row 8 becomes g at columns 0 to 3, a run of four.
		swap(g, 8, 2, 7, 2);
		until(g, 6);
		JewelSprite bomb = Player.jewels(g)[8][2];
		// Type 14 is the bomb kind in the seventh colour, g's; it stays at (8, 2) while the other
		// three cells clear.
		assertEquals(14, bomb.getType());
		assertEquals(0, grids[8][0] + grids[8][1] + grids[8][3]);
		until(g, 3);
		Player.run(1);
		assertSame(bomb, Player.jewels(g)[8][2]);
		assertEquals(14, bomb.getType());
		// New edits build a run through (8, 2), where the bomb still stands.
		lay(g, "80g", "71g", "82G");
		swap(g, 7, 1, 8, 1);
		until(g, 6);
		// The bomb clears the cells around it in rows 7 and 8 and columns 1 to 3, plus (8, 0) from
		// the run.
		assertEquals(0, grids[7][1] + grids[7][2] + grids[7][3] + grids[8][0] + grids[8][1]
				+ grids[8][2] + grids[8][3]);
		// Cells just outside that square, such as (6, 2) and (8, 4), keep their jewels.
		assertNotEquals(0, grids[6][2] * grids[8][4]);
		assertFalse(bomb.isInUse());
	}

	@Test
	public void lockTakesTheHitInsteadOfItsJewel() throws Exception {
		JewelsBurst g = start(4);
		// replay the level on a seeded board whose first clears leave the lock at (2, 1)
		Field rand = Game.class.getDeclaredField("rand");
		rand.setAccessible(true);
		// A fixed seed makes the replayed layout the same on every run.
		rand.set(g.game, new Random(1));
		g.game.gotoLevel();
		until(g, 3);
		int[][] marks = Player.get(g.game, "markGrids");
		int[][] blocks = Player.get(g.game, "blocks");
		MarkSprite lock = Player.<MarkSprite[][]>get(g.game, "markSprites")[2][1];
		// Mark type 1 is a single lock.
		assertEquals(1, marks[2][1]);
		lay(g, "20g", "21g", "32g");
		JewelSprite locked = Player.jewels(g)[2][1];
		// The swap makes row 2 g at columns 0 to 2.
		swap(g, 2, 2, 3, 2);
		until(g, 6);
		assertEquals(0, marks[2][1]);
		assertNull(Player.<MarkSprite[][]>get(g.game, "markSprites")[2][1]);
		assertFalse(lock.hasParent());
		assertSame(locked, Player.jewels(g)[2][1]);
		// The locked jewel keeps its colour 7 and its block keeps 1 hit, while (2, 0) loses both
		// jewel and block.
		assertEquals(7, Player.grids(g)[2][1]);
		assertEquals(1, blocks[2][1]);
		assertEquals(0, Player.grids(g)[2][0] + blocks[2][0]);
	}

	@Test
	public void noMoveLeftShufflesAndDropsTheBoardAgain() {
		JewelsBurst g = start(1);
		lay(g);
		g.game.gameState = 2; // the board settles, as after a fall
		// BASE has no possible move, so the game moves on to state 10.
		until(g, 10);
		Player.run(1);
		assertEquals(-1, g.game.gameState);
		// After 1 s the jewels have dropped below their slots, 0.8 s later they come back from
		// above, and then they settle in place.
		board(g, 1);
		Player.run(0.8);
		board(g, -1);
		until(g, 3);
		board(g, 0);
	}

	@Test
	public void timeOutSweepsTheBoardAndRetryRestarts() {
		JewelsBurst g = start(1);
		Player.tapCell(g, 4, 2); // selected when the time runs out
		// Half a second remains, so running 2.5 s ends the level.
		g.game.time = 299.5f;
		Player.run(2.5);
		assertSame(g.loseScene, g.game.gameScene.getChildScene());
		assertEquals(0, Player.<TimeBar>get(g.game, "timebar").getWidth(), 0);
		board(g, 1);
		// The lose scene's child 1 restarts the level, which the test shows by waiting for state 3
		// and a fresh clock.
		tapEntity(g, g.loseScene.getChildByIndex(1));
		until(g, 3);
		assertFalse(g.game.gameScene.hasChildScene());
		assertTrue(g.game.time < 10);
		board(g, 0);
		// The old selection is gone, so this tap only selects and does not swap with (4, 2).
		Player.tapCell(g, 4, 3); // a first selection on the new board, no swap
		assertEquals(3, g.game.gameState);
	}

	@Test
	public void winCountsTimeSavesAndOffersShareAndNext() {
		JewelsBurst g = start(1);
		// Zeroes every entry of level 1's array, so one clear is enough to reach state 12, which
		// saves toplevel 2.
		for (int[] row : g.getLevel(1))
			Arrays.fill(row, 0);
		lay(g, "40g", "41g", "52g");
		swap(g, 4, 2, 5, 2);
		until(g, 12);
		SharedPreferences data = g.getSharedPreferences("data", 0);
		assertEquals(2, data.getInt("toplevel", 1));
		float left = 300 - g.game.time;
		int s = score(g);
		until(g, -1);
		assertSame(g.winScene, g.game.gameScene.getChildScene());
		int total = g.currScore.getNumber();
		// Each second left adds 100 points, with 300 points, or 3 s, allowed for the clock running
		// on.
		assertEquals(s + left * 100, total, 300);
		assertEquals(total, data.getInt("best1", 0));
		// Waits up to 3 s for the share button to appear.
		for (int i = 0; i < 300 && !g.shareButton.isVisible(); i++)
			Player.run(0.01);
		board(g, 1);
		assertTrue(g.star1Sprite.isVisible() && g.star1Sprite.getAlpha() == 1);
		assertTrue(g.resetButton.isVisible() && g.nextButton.isVisible() && g.backButton.isVisible());
		tapEntity(g, g.shareButton);
		Player.run(0.3);
		// The share intent arrives wrapped in a chooser, and the total appears in its text between
		// spaces.
		Intent send = shadowOf(g).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" " + total + " "));
		tapEntity(g, g.nextButton);
		// Next starts level 2, whose cell (0, 0) is empty and whose jewels begin above their
		// slots.
		until(g, 1);
		assertEquals(2, g.currLevel);
		assertFalse(g.game.gameScene.hasChildScene());
		assertEquals(-1, Player.grids(g)[0][0]);
		assertNull(Player.jewels(g)[0][0]);
		board(g, -1);
	}
}

package com.melravan.jewelsburst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.melravan.jewelsburst.util.BlockSprite;
import com.melravan.jewelsburst.util.MarkSprite;
import com.ralvator.util.TextSprite;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the jobs rest on: boards are laid out with Player.setBoard, then logicCheck scans them
 * (or the player swaps) on the game's own clock, and the board's arrays are read back.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/** Game's rand: nextInt(100) gives the value set for the row being scanned (7 draws a row). */
	static class Rolls extends Random {
		final int[] byRow;
		int n;

		Rolls(int... byRow) {
			super(1);
			this.byRow = byRow;
		}

		@Override
		public int nextInt(int bound) {
			return bound == 100 ? byRow[n++ / 7 % byRow.length] : super.nextInt(bound);
		}
	}

	interface Cell {
		char at(int row, int column);
	}

	/** The board as 9 rows of 7 characters joined by '/'. */
	static String rows(Cell cell) {
		StringBuilder s = new StringBuilder();
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 7; c++) {
				s.append(cell.at(r, c));
			}
			s.append(r < 8 ? "/" : "");
		}
		return s.toString();
	}

	/** 'x' emptied, '.' no cell, a stone as its level mark (36 '5', 37 '6'), '-' a jewel. */
	static String jewels(JewelsBurst g) {
		int[][] grids = Player.grids(g);
		return rows((r, c) -> grids[r][c] == 0 ? 'x' : grids[r][c] == -1 ? '.'
				: grids[r][c] >= 36 && Player.jewels(g)[r][c].getType() == grids[r][c]
						? (char) ('0' + grids[r][c] - 31) : '-');
	}

	/** The type of each mark sprite ('0' none), then the same from markGrids. */
	static String marks(JewelsBurst g) {
		MarkSprite[][] sprites = Player.get(g.game, "markSprites");
		int[][] marks = Player.get(g.game, "markGrids");
		return rows((r, c) -> sprites[r][c] == null ? '0' : (char) ('0' + sprites[r][c].getType()))
				+ " " + rows((r, c) -> (char) ('0' + marks[r][c]));
	}

	/** Hits left on each block, '?' where its sprite's tile differs, '.' no cell. */
	static String blocks(JewelsBurst g) {
		int[][] blocks = Player.get(g.game, "blocks");
		BlockSprite[][] sprites = Player.get(g.game, "blockSprites");
		return rows((r, c) -> sprites[r][c] == null ? (blocks[r][c] == -1 ? '.' : '?')
				: sprites[r][c].getCurrentTileIndex() == blocks[r][c] ? (char) ('0' + blocks[r][c]) : '?');
	}

	static String types(JewelsBurst g, String cells) {
		StringBuilder s = new StringBuilder();
		for (String p : cells.split(" ")) {
			s.append(' ').append(Player.jewels(g)[p.charAt(0) - '0'][p.charAt(1) - '0'].getType());
		}
		return s.substring(1);
	}

	/**
	 * A board with no runs (colours b to f) with cells set by "rcL" (row, column, letter). Runs are
	 * laid in 'g' and 'a', which it has none of; '^' is a two-hit stone (37) by setBoard's rule.
	 */
	static String[] board(String cells) {
		char[][] b = new char[9][7];
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 7; c++) {
				b[r][c] = "bcdef".charAt((c + 2 * r) % 5);
			}
		}
		for (String s : cells.split(" ")) {
			if (s.length() == 3) {
				b[s.charAt(0) - '0'][s.charAt(1) - '0'] = s.charAt(2);
			}
		}
		String[] rows = new String[9];
		for (int r = 0; r < 9; r++) {
			rows[r] = new String(b[r]);
		}
		return rows;
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	/** Opens the game screen at a level (the menu first) and lays out the board before its intro. */
	static JewelsBurst open(int level, Random rand, String cells) throws Exception {
		Player.launch();
		JewelsBurst g = Robolectric.buildActivity(JewelsBurst.class,
				new Intent().putExtra("level", level)).setup().get();
		set(g.game, "rand", rand);
		if (cells != null) {
			Player.setBoard(g, board(cells));
		}
		return g;
	}

	/** Runs the clock frame by frame until the game is in the given state. */
	static void until(JewelsBurst g, int state) {
		for (int i = 0; i < 600 && g.game.gameState != state; i++) {
			Player.run(0.016);
		}
		assertEquals(state, g.game.gameState);
	}

	/** Once the player may move, lays out a board and lets logicCheck scan it up to its clears. */
	static void scan(JewelsBurst g, int soundIndex, String cells) {
		until(g, 3);
		Player.setBoard(g, board(cells));
		g.game.jewelSoundIndex = soundIndex;
		g.game.gameState = 2;
		until(g, 6);
	}

	@Test
	public void levelFileGivesMissingCellsMarksStonesAndBlocks() throws Exception {
		JewelsBurst g = open(10, new Random(1), null);
		assertEquals("-------/-------/-------/-------/-6-.-6-/-------/-------/---5---/-------", jewels(g));
		String marks = "0000000/0200020/0000000/0030300/0000000/0040400/0000000/0010100/0000000";
		assertEquals(marks + " " + marks, marks(g));
		assertEquals("1111111/1122211/1223221/1235321/122.221/1235321/1223221/1122211/1111111", blocks(g));
		assertNull(Player.jewels(g)[4][3]);
		Player.<SparseArray<String>>get(g, "markArray").put(0, ""); // a Label with no mark attribute
		assertEquals(0, Arrays.stream(g.getLevelMark(10)).flatMapToInt(Arrays::stream).sum());
	}

	@Test
	public void onlyUnbrokenRunsOfThreeClear() throws Exception {
		// Level 6 has no cells at (3,3) and (4,3) and stones at (5,1) and (5,5).
		JewelsBurst g = open(6, new Random(2), "00g 10g 20g 31g 32g 34g 50a 515 52a 53a 555 825 835 845");
		until(g, 6);
		assertEquals("x------/x------/x------/---.---/---.---/-5---5-/-------/-------/--555--", jewels(g));
	}

	@Test
	public void runOfFiveMakesFireRayOrTimeBonus() throws Exception {
		// Rows 0, 2 and 7 hold runs of 5 across, column 6 one down from row 3.
		JewelsBurst g = open(1, new Rolls(29, 0, 30, 69, 0, 0, 0, 70, 0),
				"00g 01g 02g 03g 04g 21g 22g 23g 24g 25g 36g 46g 56g 66g 76g 70g 71g 72g 73g 74g");
		until(g, 6);
		// The first cell of each run stays: +14 fire below 30, +21 ray below 70, +28 time bonus.
		assertEquals("21 28 28 35", types(g, "00 21 36 70"));
	}

	@Test
	public void crossMakesTimeBonusRayOrFireByLevel() throws Exception {
		// Level 2: below level/2 a time bonus, below level a ray, else fire; L corners in rows 0, 3, 6.
		Rolls rolls = new Rolls(0, 9, 9, 1, 9, 9, 2, 9, 9);
		JewelsBurst g = open(2, rolls, "01g 02g 03g 11g 21g 33g 34g 35g 43g 53g 64g 65g 66g 74g 84g");
		until(g, 6);
		assertEquals("35 28 21", types(g, "01 33 64"));
		// A T made by the player's swap: the g tapped at (3,2) moves down to (4,2).
		until(g, 3);
		Player.setBoard(g, board("32g 41g 43g 52g 62g"));
		rolls.n = 0;
		Player.tapCell(g, 3, 2);
		Player.tapCell(g, 4, 2);
		until(g, 6);
		assertEquals("35", types(g, "42"));
	}

	@Test
	public void fireRayAndEdgeBombClears() throws Exception {
		// Level 2 has no cells in its corners. Fire (2) clears its row and column.
		JewelsBurst g = open(2, new Random(4), "422 43a 44a");
		until(g, 6);
		assertEquals(".-x---./--x----/--x----/--x----/xxxxxxx/--x----/--x----/--x----/.-x---.", jewels(g));
		// A ray (3) clears every jewel of its colour.
		scan(g, 0, "423 43a 44a 01a 25a 70a 83a");
		assertEquals(".x----./-------/-----x-/-------/--xxx--/-------/-------/x------/.--x--.", jewels(g));
		// A bomb (A) beside a missing corner and the top edge clears the cells that are there.
		scan(g, 0, "01A 02a 03a");
		assertEquals(".xxx--./xxx----/-------/-------/-------/-------/-------/-------/.-----.", jewels(g));
	}

	@Test
	public void timeBonusGivesBackThirtySecondsNotBelowZero() throws Exception {
		JewelsBurst g = open(1, new Random(5), "404 41a 42a");
		until(g, 6);
		g.game.time = 100;
		Player.run(3);
		assertEquals(73, g.game.time, 0.5);
		scan(g, 0, "404 41a 42a");
		g.game.time = 10;
		Player.run(3);
		assertTrue("time " + g.game.time, g.game.time >= 0 && g.game.time < 2);
	}

	@Test
	public void marksTakeHitsStonesChipAndBlocksCountDown() throws Exception {
		// Level 10: double locks (1,1) (1,5), ice (3,2) (3,4), double ice (5,2) (5,4), locks (7,2)
		// (7,4), stones 37 at (4,1) (4,5) and 36 at (7,3); one more stone is laid at (0,6).
		JewelsBurst g = open(10, new Random(6), "01g 11g 21g 12a 22a 32a 13g 23g 33g 54g 55g 56g"
				+ " 70a 71a 72a 03a 04a 05a 065 41^ 45^ 735");
		until(g, 6);
		// (5,5) chips the stone at (4,5) from 37 to 36, (0,5) takes the laid one away; (7,3) stays,
		// as the clear beside it at (7,2) was on a lock.
		assertEquals("-x-xxxx/--xx---/-xxx---/---x---/-6-.-5-/-----xx/-------/xx-5---/-------", jewels(g));
		String marks = "0000000/0100020/0000000/0000300/0000000/0040300/0000000/0000100/0000000";
		assertEquals(marks + " " + marks, marks(g));
		// Marked cells and stones keep their blocks; others lose one hit each.
		assertEquals("1010001/1111211/1112221/1234321/122.221/1235310/1223221/0022211/1111111", blocks(g));
	}

	@Test
	public void cascadeMultipliesScoreAndStrikesFromTheFifthClear() throws Exception {
		JewelsBurst g = open(1, new Random(7), "10g 20g 30g");
		g.game.jewelSoundIndex = 3;
		until(g, 6);
		// Fourth clear: (3 + 1 + 1) * 10 a jewel, no strike.
		assertEquals(150, (int) Player.get(g.game, "score"));
		assertEquals("-------/x------/x------/x------/-------/-------/-------/-------/-------", jewels(g));
		// Fifth clear: 60 a jewel, and a strike on the only block left.
		until(g, 3);
		int[][] blocks = Player.get(g.game, "blocks");
		for (int[] row : blocks) {
			Arrays.fill(row, 0);
		}
		blocks[8][6] = 1;
		int score = Player.get(g.game, "score");
		scan(g, 4, "15g 25g 35g");
		assertEquals(score + 240, (int) Player.get(g.game, "score"));
		assertEquals("-------/-----x-/-----x-/-----x-/-------/-------/-------/-------/------x", jewels(g));
	}

	@Test
	public void winStarsBestScoreAndTopLevel() throws Exception {
		JewelsBurst g = open(1, new Random(8), "");
		SharedPreferences data = g.getSharedPreferences("data", 0);
		data.edit().putInt("toplevel", 5).commit();
		// Final score = shown score + 100 for the 1 s left.
		int[] finals = {24000, 23999, 30000}, stars = {2, 1, 3}, best = {24000, 24000, 30000};
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				g.game.gotoLevel();
				Player.setBoard(g, board(""));
			}
			for (int[] row : (int[][]) Player.get(g.game, "blocks")) {
				Arrays.fill(row, 0);
			}
			until(g, 11);
			set(g.game, "score", finals[i] - 100);
			((TextSprite) Player.get(g.game, "scoreString")).setNumber(finals[i] - 100);
			g.game.time = 299;
			until(g, -1);
			assertEquals(finals[i], g.currScore.getNumber());
			assertEquals(stars[i], (g.star1Sprite.isVisible() ? 1 : 0) + (g.star2Sprite.isVisible() ? 1 : 0)
					+ (g.star3Sprite.isVisible() ? 1 : 0));
			assertEquals(best[i], data.getInt("best1", 0));
			assertEquals(5, data.getInt("toplevel", 0));
		}
	}
}

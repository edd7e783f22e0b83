/*
 * Runs one level of a 9-row by 7-column match-three board as a state machine advanced by
 * update(secondsElapsed), after init has built the board arrays. The integer gameState picks each
 * step: reveal the board column by column, scan for runs, clear them with their chain effects, let
 * jewels drop and refill, then test for a win, a possible move or a reshuffle. Touches arrive
 * through touchDownRowColumn and touchMoveXY and start a swap, which is kept or reversed. Parallel
 * [row][column] arrays hold the cell state, and animation listeners and timers move the machine on
 * by writing gameState, while -1 parks it until they do. A level ends when no block hits remain,
 * which leads to the win scene and stars, or when 300 seconds of play run out, which leads to the
 * lose scene.
 */
package com.melravan.jewelsburst;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.Log;

import com.melravan.jewelsburst.util.BlockSprite;
import com.melravan.jewelsburst.util.BombSprite;
import com.melravan.jewelsburst.util.Constant;
import com.melravan.jewelsburst.util.JewelSprite;
import com.melravan.jewelsburst.util.MarkBomb;
import com.melravan.jewelsburst.util.MarkSprite;
import com.melravan.jewelsburst.util.TimeBonus;
import com.ralvator.util.ButtonSprite;
import com.ralvator.util.TextSprite;
import com.ralvator.util.TimeBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBounceOut;
import org.andengine.util.modifier.ease.EaseStrongIn;

public class Game implements Constant {
	/**
	 * Screen point of the last touch down, written from outside; touchMoveXY measures drag
	 * distance from it and requires it to lie on the selected jewel.
	 */
	public int downX;
	public int downY;
	private Sprite selectedSprite;
	private JewelSprite firstJewel;
	private JewelSprite secondJewel;
	/**
	 * Index into jewelBombSounds for the next clear in a cascade, also giving the score multiplier
	 * (index + 1) in jewelClearBombs; reset at level start, after a swap back, and after one idle
	 * second while waiting for input.
	 */
	public int jewelSoundIndex = 0;
	/**
	 * Seconds since the last clear, counted only while gameState is 3.
	 */
	public float soundTime = 0f;

	/**
	 * Seconds of play used, counted only in states 2 to 8; time bonuses take 30 off it and it is
	 * clamped to totalTime when the level is lost.
	 */
	public float time;
	private float totalTime;

	/**
	 * Jewel value per cell: -1 no cell, 0 an emptied cell waiting for refill, 1 to 6 a random
	 * colour, 36 or more a stone that loses one per hit until 36 is removed. Special jewels keep
	 * their colour value here while only their sprite type changes, so they still match their
	 * colour.
	 */
	private int[][] grids;
	/**
	 * Mark per cell from the level data: 1 and 3 break in one hit, 2 and 4 in two; cells marked 3
	 * or more do not move in bubbleToTop, and marked cells cannot be selected or swapped. Values
	 * of 5 or more only seed a stone in initLevel and are reset to 0.
	 */
	private int[][] markGrids;
	private MarkSprite[][] markSprites;
	/**
	 * Remaining hits of the block under each cell, -1 for no cell; the value doubles as the block
	 * sprite's tile index, and the level is won once no value above 0 remains.
	 */
	private int[][] blocks;
	private BlockSprite[][] blockSprites;
	private JewelSprite[][] jewelSprites;
	/**
	 * Top-left screen position of each cell's jewel, filled once by init; blocks and marks are
	 * drawn 2 pixels up and left of it.
	 */
	private Point[][] points;

	/**
	 * False until the first update, which hides the loading image and starts the reveal.
	 */
	private boolean loadComplete = false;
	/**
	 * Step read by update: 1 reveal, 2 scan for runs, 3 wait for input, 4 swap, 5 drop, 6 collapse
	 * and refill, 7 judge a swap, 8 swap back, 9 test the board, 10 reshuffle, 11 and 15 clear the
	 * screen for a win or a loss, 12 win, 16 loss, and -1 wait for a listener or timer to set the
	 * next state.
	 */
	public int gameState = -1;

	/**
	 * Next column logicReady reveals; readyTime starts at the interval so the first column appears
	 * on the first tick with any elapsed time.
	 */
	private int readyColumn = 0;
	private float readyInterval = 0.05f;
	private float readyTime = readyInterval;

	/**
	 * Row clearScreen handles next, counting from the bottom row 8 up to 0, one row per
	 * levelCompleteInterval seconds.
	 */
	private int levelCompleteRow = 8;
	private float levelCompleteInterval = 0.1f;
	private float levelCompleteTime = levelCompleteInterval;
	/**
	 * Stars earned, 1 to 3, set by logicWinLevel once the remaining time has been counted into the
	 * score.
	 */
	private int star_num = 0;

	/**
	 * Cells to clear in the current pass, keyed by getKey(row, column) so a cell reached by
	 * several runs or blasts is held once; the key check in insertIntoJewelClears also ends chain
	 * recursion.
	 */
	private HashMap<String, JewelSprite> jewelClears;
	/**
	 * Scratch results of checkHorizontal and checkVertical: the run's jewels, whose count is the
	 * run length, or empty when the cell cannot start a run. Every check overwrites them, so
	 * callers read them straight after checking.
	 */
	private ArrayList<JewelSprite> horiList;
	private ArrayList<JewelSprite> vertList;

	/**
	 * Fade templates; each sprite is given its own deepCopy so no two sprites share one modifier's
	 * progress.
	 */
	private AlphaModifier animateIn;
	private AlphaModifier animateOut;

	private int score;
	private TextSprite scoreString;
	private TextSprite bestScoreString;
	private TextSprite levelString;
	private Random rand;
	/**
	 * Full width of the time bar taken before any shrinking, so the bar is barWidth * (totalTime -
	 * time) / totalTime; 75 of 300 seconds used leaves three quarters.
	 */
	private float barWidth;
	private TimeBar timebar;
	private Sprite gameGrid;
	public Scene gameScene;
	private final JewelsBurst gameActivity;
	/**
	 * When true, update does nothing after its first call; set by the pause button, cleared by
	 * resumeGame and initLevel.
	 */
	public boolean gamePaused;

	/**
	 * Builds the layers, HUD, board frame and pulsing selection box; the board arrays are only
	 * made later by init.
	 */
	public Game(Scene _gameScene, JewelsBurst _gameActivity) {
		gameScene = _gameScene;
		gameActivity = _gameActivity;

		// Four empty layers drawn in attach order, later ones over earlier: 0 background, HUD and
		// blocks; 1 jewels; 2 marks and stone blasts; 3 board frame, selection box and effects.
		for (int i = 0; i < 4; i++) {
			gameScene.attachChild(new Entity());
		}
		gameScene.setBackgroundEnabled(false);
		// Background extends 3 pixels past each camera edge.
		gameScene.getChildByIndex(0).attachChild(
				new Sprite(-3, -3, JewelsBurst.CAMERA_WIDTH + 6, JewelsBurst.CAMERA_HEIGHT + 6,
						gameActivity.bgRegion, gameActivity
								.getVertexBufferObjectManager()));

		// top
		initTop();

		// grid
		gameGrid = new Sprite(0, 0, gameActivity.gameGridRegion,
				gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(3).attachChild(gameGrid);
		gameGrid.setPosition(4, 74);

		// bottom
		initBottom();

		// Pulses between 0.96 and 1.2 scale, 0.4 seconds each way, repeating forever.
		LoopEntityModifier selectBoxAnimate = new LoopEntityModifier(
				new SequenceEntityModifier(new ScaleModifier(0.4f, 0.96f, 1.2f),
						new ScaleModifier(0.4f, 1.2f, 0.96f)));

		// selected box
		selectedSprite = new Sprite(0, 0, gameActivity.selectedRegion,
				gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(3).attachChild(selectedSprite);
		selectedSprite.registerEntityModifier(selectBoxAnimate.deepCopy());

		animateIn = new AlphaModifier(.8f, 0f, 1f);
		animateOut = new AlphaModifier(.8f, 1f, 0f);

		rand = new Random();
		jewelClears = new HashMap<String, JewelSprite>();

		horiList = new ArrayList<JewelSprite>();
		vertList = new ArrayList<JewelSprite>();
	}

	private void initTop() {
		ButtonSprite pauseButton = new ButtonSprite(0, 0,
				gameActivity.pauseRegion,
				gameActivity.getVertexBufferObjectManager()) {

			@Override
			public void buttonAction() {

				// Ignored while a child scene such as the pause, win or lose scene is open, so a
				// second pause scene is never set over it.
				if (!gameScene.hasChildScene()) {
					// play sound
					if (JewelsBurst.effectState)
						MainActivity.buttonSound.play();
					// Pausing stops update at once; the pause scene only appears when the press
					// animation ends.
					gamePaused = true;

					if (MainActivity.musicState) {
						if (MainActivity.backMusic != null) {
							MainActivity.backMusic.pause();
						}
					}

					// change texture
					final long[] frameDuration = new long[] { 50, 50, 50 };
					final int[] frame = new int[] { 0, 1, 0 };
					animate(frameDuration, frame, 0,
							new AnimatedSprite.IAnimationListener() {

								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {
								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {
								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex,
										int pNewFrameIndex) {
								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {
									gameScene
											.setChildScene(gameActivity.pauseScene);
								}
							});

					gameActivity.showIMAd();

				}
			}
		};

		// Right edge kept 20 pixels in from the camera's right edge whatever the button's width.
		pauseButton.setPosition(JewelsBurst.CAMERA_WIDTH - pauseButton.getWidthScaled()
				- 20, 10);
		gameScene.getChildByIndex(0).attachChild(pauseButton);
		gameScene.registerTouchArea(pauseButton);

		Sprite top = new Sprite(0, 0, gameActivity.topRegion,
				gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(0).attachChild(top);
		top.setPosition(20, 6);

		// top
		Sprite score = new Sprite(0, 0, gameActivity.scoreRegion,
				gameActivity.getVertexBufferObjectManager());
		Sprite level = new Sprite(0, 0, gameActivity.levelRegion,
				gameActivity.getVertexBufferObjectManager());
		Sprite best = new Sprite(0, 0, gameActivity.bestRegion,
				gameActivity.getVertexBufferObjectManager());

		gameScene.getChildByIndex(0).attachChild(score);
		gameScene.getChildByIndex(0).attachChild(level);
		gameScene.getChildByIndex(0).attachChild(best);

		// Level label is centred and shifted 37 pixels left; score and best labels share its y,
		// and the number sprites sit 26 pixels below their labels.
		level.setPosition((JewelsBurst.CAMERA_WIDTH - level.getWidthScaled()) / 2f - 37, 12);
		score.setPosition(30, level.getY());
		best.setPosition(295, level.getY());

		scoreString = new TextSprite(6, 102, 25, true,
				gameActivity.fontRegions[0], gameScene, gameActivity);
		scoreString.attach(0);
		scoreString.setPosition(score.getX() - 12, score.getY() + 26);

		bestScoreString = new TextSprite(6, 102, 25, true,
				gameActivity.fontRegions[0], gameScene, gameActivity);
		bestScoreString.attach(0);
		bestScoreString.setPosition(best.getX() - 20, best.getY() + 26);

		levelString = new TextSprite(3, 51, 25, true,
				gameActivity.fontRegions[0], gameScene, gameActivity);
		levelString.attach(0);
		levelString.setPosition(level.getX() + 10, level.getY() + 26);

	}

	private void initBottom() {
		Sprite timeBg = new Sprite(0, 0, gameActivity.timebgRegion,
				gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(0).attachChild(timeBg);
		// Time bar frame is centred horizontally at y 680, and the bar itself is offset 54, 10
		// inside it.
		timeBg.setPosition((JewelsBurst.CAMERA_WIDTH - timeBg.getWidthScaled()) / 2f, 680);

		timebar = new TimeBar(0, 0, gameActivity.timebarRegion,
				gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(0).attachChild(timebar);
		timebar.setPosition(timeBg.getX() + 54, timeBg.getY() + 10);
		// Captured before any setBarWidth call, so it is the full width all later ratios scale
		// from.
		barWidth = timebar.getWidthScaled();
		// One-shot timer firing 15 to 25 seconds after construction; the callback unregisters its
		// own handler first so it runs once.
		gameScene.registerUpdateHandler(new TimerHandler(MathUtils.random(15, 25), new ITimerCallback() {

			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				gameScene.unregisterUpdateHandler(pTimerHandler);
				// Compares the CRC of the classes.dex entry in the installed package with a number
				// parsed from a string resource; on a mismatch from level 4 upward the process
				// exits. An IOException while opening the package is only printed and play
				// continues.
				String apkPath = gameActivity.getPackageCodePath();
                Long dexCrc = Long.parseLong(gameActivity.getString(R.string.str_str));
                try {
                    ZipFile zipfile = new ZipFile(apkPath);
                    ZipEntry dexentry = zipfile.getEntry("classes.dex");
                    Log.i("verification","classes.dexcrc="+dexentry.getCrc());
                    if(dexentry.getCrc()!=dexCrc && (gameActivity.currLevel >=4))
                        System.exit(0);
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
				
				
			}
		}));
	}

	public void init() {
		// Nine rows by seven columns; every later loop uses these bounds directly.
		grids = new int[9][7];
		blockSprites = new BlockSprite[9][7];
		jewelSprites = new JewelSprite[9][7];
		markSprites = new MarkSprite[9][7];
		points = new Point[9][7];
		for (int i = 0; i < points.length; i++) {
			for (int j = 0; j < points[i].length; j++) {
				points[i][j] = new Point();
				// Cells are 64 pixels apart from (20, 88); row 2, column 3 sits at x = 3 * 64 + 20
				// = 212, y = 2 * 64 + 88 = 216.
				points[i][j].x = j * 64 + 18 + 2;
				points[i][j].y = i * 64 + 86 + 2;
			}
		}
		initLevel();
	}

	/**
	 * Fills the board for gameActivity.currLevel and resets score, timer, sounds and selection.
	 * Sprites start at alpha 0 and jewels one screen height above their cells, so logicReady can
	 * fade and drop them in. Arrays must already exist from init, and old sprites must be gone
	 * first (gotoLevel calls removeAllJewelAndBlocks before this).
	 */
	private void initLevel() {
		System.gc();
		gameActivity.loadLevel(gameActivity.currLevel);
		blocks = gameActivity.getLevel(gameActivity.currLevel);
		markGrids = gameActivity.getLevelMark(gameActivity.currLevel);
		for (int row = 0; row < 9; row++) {
			for (int column = 0; column < 7; column++) {

				// A block value of -1 means no cell: grid -1, no block sprite and no jewel.
				if (blocks[row][column] != -1) {
					blockSprites[row][column] = gameActivity
							.getBlockSprite(blocks[row][column]);
					blockSprites[row][column].setInUse(true);
					blockSprites[row][column].setPosition(
							points[row][column].x - 2,
							points[row][column].y - 2);
					gameScene.getChildByIndex(0).attachChild(
							blockSprites[row][column]);
					blockSprites[row][column].setAlpha(0f);

					// A mark of 5 or more places a stone of value mark + 31, so mark 5 gives 36,
					// the last step before removal, and mark 6 gives 37.
					if (markGrids[row][column] >= 5) {
						// get mark jewel setted from mark 
						grids[row][column] = markGrids[row][column] + 35 - 4;
					} else {
						// Otherwise a random colour from 1 to 6.
						grids[row][column] = rand.nextInt(6) + 1;
					}
					jewelSprites[row][column] = gameActivity
							.getJewelSprite(grids[row][column]);
					jewelSprites[row][column].setPosition(
							points[row][column].x,
							points[row][column].y - JewelsBurst.CAMERA_HEIGHT);
					jewelSprites[row][column].setInUse(true);
					jewelSprites[row][column].setRowColumn(row, column);
					gameScene.getChildByIndex(1).attachChild(
							jewelSprites[row][column]);
					jewelSprites[row][column].setAlpha(0f);

				} else {
					grids[row][column] = -1;
					blockSprites[row][column] = null;
				}

				// Stone marks are reset to 0 here so nothing else treats the cell as marked; marks
				// 1 to 4 get a sprite whose type is the mark value.
				if (markGrids[row][column] != 0) {
					
					if (markGrids[row][column] >= 5) {
						markGrids[row][column] = 0;
						markSprites[row][column] = null;
					} else {
						markSprites[row][column] = gameActivity.getMarkSprite();
						markSprites[row][column].setInUse(true);
						markSprites[row][column].setType(markGrids[row][column]);
						markSprites[row][column].setPosition(
								points[row][column].x - 2,
								points[row][column].y - 2);
						gameScene.getChildByIndex(2).attachChild(
								markSprites[row][column]);
						markSprites[row][column].clearEntityModifiers();
						markSprites[row][column].setAlpha(0f);
					}
				} else {
					markSprites[row][column] = null;
				}
				
			}
		}
		// Best score is kept per level under "best" + level in the "data" preferences, 0 when
		// absent.
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data",
				Context.MODE_APPEND);
		int bestScore = sharedPre.getInt("best" + gameActivity.currLevel, 0);
		score = 0;
		totalTime = 300;
		time = 0;
		bestScoreString.setNumber(bestScore);
		scoreString.setNumber(score);
		levelString.setNumber(gameActivity.currLevel);
		// Full bar, since time is 0.
		timebar.setBarWidth(barWidth * (totalTime - time) / totalTime);
		jewelSoundIndex = 0;
		soundTime = 0f;
		gamePaused = false;
		selectedSprite.setVisible(false);
		firstJewel = null;
		gameActivity.loadAd();
	}

	/**
	 * Advances one frame. The first call only finishes loading and enters the reveal; later calls,
	 * unless paused, run the handler for gameState, then count idle sound time, roll the shown
	 * score toward score and charge play time.
	 */
	public void update(float secondsElapsed) {
		if (!loadComplete) {
			loadComplete = true;
			readyColumn = 0;
			readyTime = readyInterval;
			gameState = 1;
			gameActivity.hideLoadingImage();
			if (JewelsBurst.effectState)
				gameActivity.gameStartSound.play();
		} else if (!gamePaused) {
			// States 3 and -1 have no handler here; touch methods, listeners and timers move them
			// on.
			switch (gameState) {
			case 1:
				logicReady(secondsElapsed);
				break;
			case 2:
				logicCheck();
				break;
			case 4:
				logicSwap();
				break;
			case 5:
				logicFall();
				break;
			case 6:
				logicBubble();
				break;
			case 7:
				logicCheckSwap();
				break;
			case 8:
				logicSwapBack();
				break;
			case 9:
				logicTest();
				break;
			case 10:
				logicRearrange();
				break;
			case 11:
				logicLevelComplete(secondsElapsed);
				break;
			case 12:
				logicWinLevel();
				break;

			case 15:
				logicLoseClearScreen(secondsElapsed);
				break;
			case 16:
				logicLoseLevel();
				break;
			}

			// After one second with no clear while waiting for input, the next cascade starts
			// again at the first sound and the lowest multiplier.
			if (gameState == 3) {
				soundTime += secondsElapsed;
				if (soundTime >= 1f)
					jewelSoundIndex = 0;
			}
			// Shown score rises 1 per frame plus 100 more while still over 100 short; shown 0 with
			// score 250 goes 101, 202, 203, then 1 at a time.
			if (scoreString.getNumber() < score) {
				scoreString.setNumber(scoreString.getNumber() + 1);

				if (scoreString.getNumber() + 100 < score)
					scoreString.setNumber(scoreString.getNumber() + 100);
			}

			// Play time runs only while the board is in play, not during the reveal, the no-run
			// test, a reshuffle or the end screens.
			if (gameState == 3
					|| gameState == 4
					|| gameState == 6
					|| gameState == 5
					|| gameState == 7
					|| gameState == 8
					|| gameState == 2) {
				
				time += secondsElapsed;
				
				// Out of time: clamp, arm the row clear from row 8, and head for the lose screen
				// through state 15.
				if (time >= totalTime) {				
					time = totalTime;
					levelCompleteRow = 8;
					levelCompleteTime = levelCompleteInterval;
					if (JewelsBurst.effectState)
						gameActivity.loseSound.play();
					gameState = 15;
				}
					
				timebar.setBarWidth(barWidth * (totalTime - time) / totalTime);
			}
		}
	}

	/**
	 * Drops a jewel from where it is to its cell's y with a bounce, fading in over the first half;
	 * it is marked moving until the modifier ends, which isAllNormal waits on.
	 */
	private void moveJewelSprite(final JewelSprite jewelSprite) {
		if (jewelSprite != null) {
			int row = jewelSprite.getRow();
			int column = jewelSprite.getColumn();

			// Camera height over 64 times .15 seconds, the same for every jewel whatever its
			// distance.
			final float duration = .15f * (JewelsBurst.CAMERA_HEIGHT / 64);

			ParallelEntityModifier moveModifier = new ParallelEntityModifier(
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							jewelSprite.setJewelState(JewelSprite.JEWEL_NORMAL);
						}
					}, new MoveModifier(duration, jewelSprite.getX(),
							jewelSprite.getX(), jewelSprite.getY(),
							points[row][column].y, EaseBounceOut.getInstance()),
					new AlphaModifier(duration / 2f, 0, 1));

			jewelSprite.setJewelState(JewelSprite.JEWEL_MOVING);
			// Earlier modifiers are cleared so an interrupted animation cannot keep moving the
			// sprite.
			jewelSprite.clearEntityModifiers();
			jewelSprite.registerEntityModifier(moveModifier);

			moveModifier.setAutoUnregisterWhenFinished(true);
		}
	}

	/**
	 * Reveals one column per readyInterval: blocks and marks fade in and jewels drop in. Empty
	 * columns are skipped in the same tick. Once past column 6 it hides the win-screen stars and
	 * buttons and starts scanning in state 2.
	 */
	private void logicReady(float secondsElapsed) {
		readyTime += secondsElapsed;
		if (readyTime > readyInterval) {
			readyTime = 0f;
			boolean findNextJewel = false;
			// findNextJewel stays true once set, so the loop stops at the first column holding any
			// sprite.
			while (readyColumn < 7) {
				for (int row = 0; row < 9; row++) {
					if (blockSprites[row][readyColumn] != null
							|| markSprites[row][readyColumn] != null
							|| jewelSprites[row][readyColumn] != null) {
						findNextJewel = true;
					}
				}
				if (findNextJewel)
					break;
				else
					readyColumn++;
			}
			if (findNextJewel) {
				for (int row = 0; row < 9; row++) {
					if (blockSprites[row][readyColumn] != null) {
						blockSprites[row][readyColumn].clearEntityModifiers();
						blockSprites[row][readyColumn].registerEntityModifier(animateIn.deepCopy());
					}
					if (markSprites[row][readyColumn] != null) {
						markSprites[row][readyColumn].clearEntityModifiers();
						markSprites[row][readyColumn].registerEntityModifier(animateIn.deepCopy());
					}
					if (jewelSprites[row][readyColumn] != null) {
						moveJewelSprite(jewelSprites[row][readyColumn]); 
					}
				}
				readyColumn++;
			} else {
				gameActivity.star1Sprite.setVisible(false);
				gameActivity.star2Sprite.setVisible(false);
				gameActivity.star3Sprite.setVisible(false);
				gameActivity.star1Sprite.setAlpha(0f);
				gameActivity.star2Sprite.setAlpha(0f);
				gameActivity.star3Sprite.setAlpha(0f);
				gameActivity.backButton.setVisible(false);
				gameActivity.resetButton.setVisible(false);
				gameActivity.nextButton.setVisible(false);
				gameActivity.shareButton.setVisible(false);
				gameState = 2;
			}
		}
	}

	/**
	 * True when no jewel is still animating; logicCheck waits for this so runs are judged only on
	 * settled positions.
	 */
	private boolean isAllNormal() {
		for (int row = 0; row < 9; row++)
			for (int column = 0; column < 7; column++)
				if (jewelSprites[row][column] != null
						&& jewelSprites[row][column].getJewelState() == JewelSprite.JEWEL_MOVING)
					return false;
		return true;
	}

	/**
	 * Row and column are single digits (0-8 and 0-6), so concatenation is unique: (3, 5) gives
	 * "35".
	 */
	private String getKey(int row, int column) {
		return new StringBuilder().append(row).append(column).toString();
	}

	/**
	 * Fills horiList with the horizontal run of grids values through the cell, the cell itself
	 * added last. Only values 1 to 7 start a run, so holes, empty cells and stones never do. With
	 * doubleDir false it scans right only and gives up when the left neighbour matches, so a run
	 * is reported once from its leftmost cell; row values 2, 2, 2, 5 give a list of 3 at column 0
	 * and an empty list at column 1.
	 */
	private void checkHorizontal(int row, int column, boolean doubleDir) {
		horiList.clear();

		if (grids[row][column] <= 0 || grids[row][column] > 7)
			return;

		if (!doubleDir && column > 0 && grids[row][column] == grids[row][column - 1])
			return;
		
		// check right
		for (int currColumn = column + 1; currColumn < 7; currColumn++) {
			if (grids[row][column] == grids[row][currColumn]) {
				horiList.add(jewelSprites[row][currColumn]);
			}
			else
				break;
		}
		if (doubleDir) { // check left
			for (int currColumn = column - 1; currColumn >= 0; currColumn--) {
				if (grids[row][column] == grids[row][currColumn]) {
					horiList.add(jewelSprites[row][currColumn]);
				}
				else
					break;
			}		
		}
		horiList.add(jewelSprites[row][column]);
	}

	/**
	 * Same rule along the column, filling vertList; with doubleDir false a run is reported once
	 * from its topmost cell.
	 */
	private void checkVertical(int row, int column, boolean doubleDir) {
		vertList.clear();

		if (grids[row][column] <= 0 || grids[row][column] > 7)
			return;

		if (!doubleDir && row > 0 && grids[row][column] == grids[row - 1][column])
			return;

			
		// check down
		for (int currRow = row + 1; currRow < 9; currRow++) {
			if (grids[row][column] == grids[currRow][column]) {
				vertList.add(jewelSprites[currRow][column]);
			}
			else
				break;
		}
		if (doubleDir) { // check up
			for (int currRow = row - 1; currRow >= 0; currRow--) {
				if (grids[row][column] == grids[currRow][column]) {
					vertList.add(jewelSprites[currRow][column]);
				}
				else
					break;
			}
		}
				
		vertList.add(jewelSprites[row][column]);
	}

	/**
	 * Adds an in-bounds, occupied cell once, then spreads its effect: a bomb adds its eight
	 * neighbours, a line jewel its row and column, a ray every jewel of its colour. The cell is
	 * put in the map before recursing, so chains between specials end instead of looping.
	 */
	private void insertIntoJewelClears(int row, int column) {
		if (row >= 0 && row < 9 && column >= 0 
				&& column < 7
				&& jewelSprites[row][column] != null
				&& !jewelClears.containsKey(getKey(row, column))) {

			jewelClears.put(getKey(row, column), jewelSprites[row][column]);
			addBombJewel(jewelSprites[row][column]);
			addHVJewel(jewelSprites[row][column]);
			addRayJewel(jewelSprites[row][column]);
		}
	}

	/**
	 * Types 8 to 14 clear the 3 x 3 square around the jewel; neighbours off the board are rejected
	 * by insertIntoJewelClears.
	 */
	private void addBombJewel(JewelSprite jewel) {
		if (jewel != null) {
			if (jewel.getType() >= 8 && jewel.getType() <= 14) {
				insertIntoJewelClears(jewel.getRow() - 1, jewel.getColumn() - 1);
				insertIntoJewelClears(jewel.getRow() - 1, jewel.getColumn());
				insertIntoJewelClears(jewel.getRow() - 1, jewel.getColumn() + 1);
				insertIntoJewelClears(jewel.getRow(), jewel.getColumn() - 1);
				insertIntoJewelClears(jewel.getRow(), jewel.getColumn() + 1);
				insertIntoJewelClears(jewel.getRow() + 1, jewel.getColumn() - 1);
				insertIntoJewelClears(jewel.getRow() + 1, jewel.getColumn());
				insertIntoJewelClears(jewel.getRow() + 1, jewel.getColumn() + 1);
			}
		}
	}

	/**
	 * Types 15 to 21 clear the whole column (9 cells) and row (7 cells) and play a vertical and a
	 * horizontal flame.
	 */
	private void addHVJewel(JewelSprite jewel) {
		int i;
		if (jewel != null) {
			if (jewel.getType() >= 15 && jewel.getType() <= 21) {
				for (i = 0; i < 9; i++) {
					insertIntoJewelClears(i, jewel.getColumn());
				}
				for (i = 0; i < 7; i++) {
					insertIntoJewelClears(jewel.getRow(), i);
				}
				addFireV(jewel.getColumn());
				addFireH(jewel.getRow());
			}	
		}
	}

	/**
	 * Vertical flame centred on the column's 60-pixel jewel width from y 86; it detaches after one
	 * run of its animation at 100 ms a frame.
	 */
	private void addFireV(int column) {
		final BombSprite fireV = gameActivity.getFireV();
		fireV.setPosition(
				points[0][column].x + (60f - fireV.getWidthScaled()) / 2f,
				86f);
		gameScene.getChildByIndex(3).attachChild(fireV);
		fireV.setInUse(true);
		fireV.animate(100, false, new AnimatedSprite.IAnimationListener() {

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {
			}

			@Override
			public void onAnimationLoopFinished(
					AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
					int pInitialLoopCount) {
			}

			@Override
			public void onAnimationFrameChanged(
					AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
					int pNewFrameIndex) {
			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				removeBombSprite(fireV);
			}
		});
	}

	/**
	 * Horizontal flame from x 18, centred on the row's 60-pixel jewel height, removed the same
	 * way.
	 */
	private void addFireH(int row) {
		final BombSprite fireH = gameActivity.getFireH();
		fireH.setPosition(18,
				points[row][0].y 
				+ (60f - fireH.getHeightScaled()) / 2f);
		gameScene.getChildByIndex(3).attachChild(fireH);
		fireH.setInUse(true);
		fireH.animate(100, false, new AnimatedSprite.IAnimationListener() {

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {
			}

			@Override
			public void onAnimationLoopFinished(
					AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
					int pInitialLoopCount) {
			}

			@Override
			public void onAnimationFrameChanged(
					AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
					int pNewFrameIndex) {
			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				removeBombSprite(fireH);
			}
		});
	}

	/**
	 * True when the two types differ by a multiple of 7, so a colour's plain and special forms
	 * pair: 3, 10, 17, 24 and 31 all match. False when either is null.
	 */
	private boolean sameType(JewelSprite jewel1, JewelSprite jewel2) {
		if (jewel1 != null && jewel2 != null) {
			int type1 = jewel1.getType();
			int type2 = jewel2.getType();

			int result = type1 >= type2 ? ((type1 - type2) % 7)
					: ((type2 - type1) % 7);
			if (result == 0)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * Types 22 to 28 hit every jewel of the same colour by sameType, drawing a ray to each;
	 * repeated visits are stopped by the map check in insertIntoJewelClears.
	 */
	private void addRayJewel(JewelSprite jewel) {
		if (jewel != null) {
			if (jewel.getType() >= 22 && jewel.getType() <= 28) {
				for (int i = 0; i < 9; i++) {
					for (int j = 0; j < 7; j++) {
						if (sameType(jewel, jewelSprites[i][j])) {
							addRay(i, j);
							insertIntoJewelClears(i, j);
						}
					}
				}		
			}
		}
	}

	/**
	 * Beam reaching down to the cell with its bottom at the cell's top: height 180 for cells above
	 * y 150, else y + 30, so row 2 (y 216) gets a 246-pixel beam starting at y -30. A blast is
	 * also played on the cell.
	 */
	private void addRay(int row, int column) {
		final BombSprite rayLine = gameActivity.getRay();
		float height;
		if (points[row][column].y < 150)
			height = 180;
		else 
			height = points[row][column].y + 30;
		rayLine.setHeight(height);
		rayLine.setPosition(
				points[row][column].x + (60f - rayLine.getWidth()) / 2f,
				points[row][column].y - rayLine.getHeightScaled());
		gameScene.getChildByIndex(3).attachChild(rayLine);
		rayLine.setInUse(true);
		rayLine.animate(50, false, new AnimatedSprite.IAnimationListener() {

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {
			}

			@Override
			public void onAnimationLoopFinished(
					AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
					int pInitialLoopCount) {
			}

			@Override
			public void onAnimationFrameChanged(
					AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
					int pNewFrameIndex) {
			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				removeBombSprite(rayLine);
			}
		});
		addBombRay(row, column);
	}

	/**
	 * Blast centred on the cell's 60-pixel jewel, detached after its animation at 40 ms a frame.
	 */
	private void addBombRay(int row, int column) {
		final BombSprite bomb = gameActivity.getBombRay();
		bomb.setPosition(
				points[row][column].x + (60f - bomb.getWidthScaled()) / 2f,
				points[row][column].y + (60f - bomb.getHeightScaled()) / 2f);
		gameScene.getChildByIndex(3).attachChild(bomb);
		bomb.setInUse(true);
		bomb.animate(40, false, new AnimatedSprite.IAnimationListener() {

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {
			}

			@Override
			public void onAnimationLoopFinished(
					AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
					int pInitialLoopCount) {
			}

			@Override
			public void onAnimationFrameChanged(
					AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
					int pNewFrameIndex) {
			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				removeBombSprite(bomb);
			}
		});
	}
	

	/**
	 * Counts cells that still have block hits and hold a non-stone jewel, the targets
	 * bombRandomSingleJewel picks from.
	 */
	private int getBlockedNum() {
		int num = 0;
		for (int row = 0; row < 9; row++) {
			for (int column = 0; column < 7; column++) {
				if(blocks[row][column] > 0 && jewelSprites[row][column] != null && 
						jewelSprites[row][column].getType() < 36 )
					num++;
			}
		}
		return num;
	}

	/**
	 * Hits one random target: spreads the effect of any special jewel on it, adds stones next to
	 * it, draws a ray, collects the cell, and plays a blast with a camera shake. With no target it
	 * does nothing.
	 */
	private void bombRandomSingleJewel() {
		int num = getBlockedNum();
		if (num != 0) {
			// index is the target's rank in row-major order; the scan counts targets until it
			// reaches it, so index 2 is the third blocked cell met.
			int index = rand.nextInt(num);
			int tempRow = -1;
			int tempColumn = -1;
			int tempNum = 0;

			for (int row = 0; row < 9; row++) {
				for (int column = 0; column < 7; column++) {
					if(blocks[row][column] > 0 && jewelSprites[row][column] != null && 
							jewelSprites[row][column].getType() < 36 ) {
						if(tempNum == index){
							tempRow = row;
							tempColumn = column;
							break;
						} else {
							tempNum++;
						}
					}
				}
				// Leaves the outer loop too once the target is found.
				if(tempRow != -1)
					break;
			}

			if (jewelSprites[tempRow][tempColumn] != null) {
				addBombJewel(jewelSprites[tempRow][tempColumn]);
				addHVJewel(jewelSprites[tempRow][tempColumn]);
				addRayJewel(jewelSprites[tempRow][tempColumn]);		
				addStoneJewels(jewelSprites[tempRow][tempColumn]);
			}
			addRay(tempRow, tempColumn);
			insertIntoJewelClears(tempRow, tempColumn);
			if (JewelsBurst.effectState)
				gameActivity.blastSound.play();
			gameActivity.mCamera.shake(0.3f, 6);
		}
	}

	/**
	 * Upgrades a plain jewel (type below 8) that starts a run of 4 or more, or starts both a
	 * horizontal and a vertical run of 3 or more, into a special jewel that stays on the board. It
	 * reads horiList and vertList as the last checks left them, so it must follow the checks for
	 * that same cell. An upgrade also hits the block under it, plays a blast, fires a random hit
	 * and scores 10.
	 */
	private void changeTheSpecialJewel(JewelSprite jewel) {
		// Uniform 0 to 99, compared with percentage thresholds below.
		int randInt = rand.nextInt(100);
		if (horiList.size() >= 3 && vertList.size() >= 3) {
			if (jewel.getType() < 8) {
				minusTheBlock(jewel.getRow(), jewel.getColumn());
				addBombRay(jewel.getRow(), jewel.getColumn());
				bombRandomSingleJewel();
				// For crossing runs the odds follow the level: below level / 2 gives +28, below
				// min(level, 80) gives +21, else +14; at level 40 that is 0-19 for +28, 20-39 for
				// +21 and 40-99 for +14.
				if (randInt < gameActivity.currLevel / 2) {
					jewel.setType(jewel.getType() + 28);
				} else if (randInt < (gameActivity.currLevel <= 80 ? gameActivity.currLevel : 80)) {
					jewel.setType(jewel.getType() + 21);
				} else {
					jewel.setType(jewel.getType() + 14);
				}
				score += 10;
				// Removing the key keeps the upgraded jewel from being cleared in this pass.
				jewelClears.remove(getKey(jewel.getRow(), jewel.getColumn()));
			}

		} else if (horiList.size() >= 4) {
			if (jewel.getType() < 8) {
				minusTheBlock(jewel.getRow(), jewel.getColumn());
				addBombRay(jewel.getRow(), jewel.getColumn());
				bombRandomSingleJewel();
				// Exactly 4 in a row makes a bomb (+7); 5 or more gives +14, +21 or +28 with
				// chances of 30, 40 and 30 percent.
				if (horiList.size() == 4) {
					jewel.setType(jewel.getType() + 7);
				} else {
					if (randInt < 30)
						jewel.setType(jewel.getType() + 14);
					else if (randInt < 70)
						jewel.setType(jewel.getType() + 21);
					else
						jewel.setType(jewel.getType() + 28);
				}
				score += 10;
				jewelClears.remove(getKey(jewel.getRow(), jewel.getColumn()));
			}
		} else if (vertList.size() >= 4) {
			if (jewel.getType() < 8) {
				minusTheBlock(jewel.getRow(), jewel.getColumn());
				addBombRay(jewel.getRow(), jewel.getColumn());
				bombRandomSingleJewel();

				// Same rule for a vertical run, reached only when the horizontal run is shorter
				// than 4 and the runs do not cross.
				if (vertList.size() == 4) {
					jewel.setType(jewel.getType() + 7);
				} else {
					if (randInt < 30)
						jewel.setType(jewel.getType() + 14);
					else if (randInt < 70)
						jewel.setType(jewel.getType() + 21);
					else
						jewel.setType(jewel.getType() + 28);
				}
				score += 10;
				jewelClears.remove(getKey(jewel.getRow(), jewel.getColumn()));
			}
		}
	}
	
	/**
	 * When an unmarked, non-stone jewel is cleared, stones in its four orthogonal neighbours are
	 * collected too; stones never form runs, so this is how clears chip them.
	 */
	private void addStoneJewels(JewelSprite jewel) {
		if(jewel != null && jewel.getType() < 36
				&& markGrids[jewel.getRow()][jewel.getColumn()] <= 0) {
			insertStoneJewelsToClears(jewel.getRow() + 1, jewel.getColumn());
			insertStoneJewelsToClears(jewel.getRow() - 1, jewel.getColumn());
			insertStoneJewelsToClears(jewel.getRow(), jewel.getColumn() + 1);
			insertStoneJewelsToClears(jewel.getRow(), jewel.getColumn() - 1);
		}
	}
	
	/**
	 * Puts a stone straight into the map, without spreading any effect from it.
	 */
	private void insertStoneJewelsToClears(int row, int column) {
		if (row >= 0 && row < 9 
				&& column >= 0 && column < 7) {
			if (jewelSprites[row][column] != null
					&& jewelSprites[row][column].getType() >= 36)
				jewelClears.put(getKey(row, column), jewelSprites[row][column]);
		}
		return;
	}

	/**
	 * Once every jewel has settled, collects all runs of 3 or more with their chain effects and
	 * neighbouring stones, upgrades jewels that start long or crossing runs, and clears the
	 * collection (on to state 6); with nothing to clear it tests the board in state 9.
	 */
	private void logicCheck() {		
		if (isAllNormal()) {		
			jewelClears.clear();

			for (int row = 0; row < 9; row++) {
				for (int column = 0; column < 7; column++) {

					// Runs are found only from their leftmost or topmost cell, so each is gathered
					// once.
					checkHorizontal(row, column, false);
					checkVertical(row, column, false);
					int i;
					if (horiList.size() >= 3) {
						for(i = 0; i < horiList.size(); i++) {
							JewelSprite jewel = horiList.get(i);
							addBombJewel(jewel);
							addHVJewel(jewel);
							addRayJewel(jewel);
							addStoneJewels(jewel);
							// Each jewel's effects are spread before its own key is stored, so a
							// chain that reaches back to it still collects it.
							jewelClears.put(getKey(jewel.getRow(), jewel.getColumn()), jewel);					
						}
					}
					
					if (vertList.size() >= 3) {
						for (i = 0; i < vertList.size(); i++) {
							JewelSprite jewel = vertList.get(i);
							addBombJewel(jewel);
							addHVJewel(jewel);
							addRayJewel(jewel);
							addStoneJewels(jewel);
							jewelClears.put(getKey(jewel.getRow(), jewel.getColumn()), jewel);
						}
					}
					
					// Uses the lists just built for this cell; where no run starts both are empty,
					// so nothing happens, even for a cell with no jewel.
					changeTheSpecialJewel(jewelSprites[row][column]);
				}
			}
			
			if (jewelClears.size() == 0) {
				gameState = 9;
				return;
			}
			
			jewelClearBombs();
		}
	}

	/**
	 * Detaches the effect sprite and clears its in-use flag on the engine's update thread rather
	 * than inside the animation callback that calls this.
	 */
	private void removeBombSprite(final BombSprite bomb) {
		gameActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				bomb.detachSelf();
				bomb.setInUse(false);
			}
		});
	}

	/**
	 * One hit on the block under a cell; the new count is also the sprite's tile index. Cells at 0
	 * or -1 are left alone.
	 */
	private void minusTheBlock(int row, int column) {
		if (blocks[row][column] > 0) {
			blocks[row][column]--;
			blockSprites[row][column].setCurrentTileIndex(blocks[row][column]);
		}
	}
	
	/**
	 * Stone blast centred in the full 64-pixel cell, on layer 2.
	 */
	private void addStoneBomb(int row, int column) {
		final BombSprite stonebomb = gameActivity.getStoneBombSprite();
		stonebomb.setPosition(
				points[row][column].x + (64f - stonebomb.getWidthScaled()) / 2f,
				points[row][column].y + (64f - stonebomb.getHeightScaled()) / 2f);
		gameScene.getChildByIndex(2).attachChild(stonebomb);
		stonebomb.setInUse(true);
		stonebomb.animate(50, false, new AnimatedSprite.IAnimationListener() {

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {
			}

			@Override
			public void onAnimationLoopFinished(
					AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
					int pInitialLoopCount) {
			}

			@Override
			public void onAnimationFrameChanged(
					AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
					int pNewFrameIndex) {
			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				removeBombSprite(stonebomb);
			}
		});
	}
	
	/**
	 * Clears every collected cell and moves to state 6 so the board collapses and refills. The
	 * cascade counter picks the sound, raises the score multiplier and, from the fifth pass in a
	 * row, adds a random hit before the clear.
	 */
	private void jewelClearBombs() {
		soundTime = 0f;

		// Clamp so long cascades keep using the last sound instead of indexing past the array.
		if (jewelSoundIndex > gameActivity.jewelBombSounds.length - 1)
			jewelSoundIndex = gameActivity.jewelBombSounds.length - 1;
		
		if (JewelsBurst.effectState)
			gameActivity.jewelBombSounds[jewelSoundIndex].play();

		if (jewelSoundIndex > 3)
			bombRandomSingleJewel();
		
		// Incremented before scoring, so the first pass already scores at multiplier 2: a plain
		// jewel gives (1 + 1) * 10 = 20.
		jewelSoundIndex++;
		
		for (Iterator<Map.Entry<String, JewelSprite>> iter = jewelClears
				.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, JewelSprite> entry = iter.next();
			
			JewelSprite jewel = jewelClears.get(entry.getKey());
			int row = jewel.getRow();
			int column = jewel.getColumn();
			
			// A marked cell only loses one mark level; its jewel and block stay.
			if (markGrids[row][column] != 0) {
				processMarks(row, column);
			} else {
				// Stones: 36 is removed and leaves an empty cell, higher values drop by one in
				// both grids and sprite type; each hit scores 30.
				if(jewel.getType() >= 36) {
					if(jewel.getType() == 36) {
						grids[row][column] = 0;
						jewel.detachSelf();
						jewel.setInUse(false);
						jewelSprites[row][column] = null;
					} else {
						grids[row][column] = grids[row][column] - 1;
						jewel.setType(jewel.getType() - 1);
					}
					score += 30;
					addStoneBomb(row, column);
					if (JewelsBurst.effectState)
						gameActivity.stoneSound.play();
				} else {
					// Plain and special jewels empty the cell for logicBubble and take one hit off
					// the block under it.
					grids[row][column] = 0;
					minusTheBlock(row, column);
					
					// Bombs, line jewels and rays score 20, 30 and 40 times the multiplier and
					// shake the camera; their area was already collected when they were.
					if(jewel.getType() > 7 && jewel.getType() < 29) { 
						addBombRay(row, column);							
						if(jewel.getType() > 7 && jewel.getType() < 15) {
							if (JewelsBurst.effectState)
								gameActivity.bombSound.play();
							score += (jewelSoundIndex + 1) * 20;
						} else if(jewel.getType() > 14 && jewel.getType() < 22) {
							if (JewelsBurst.effectState)		
								gameActivity.fireSound.play();
							score += (jewelSoundIndex + 1) * 30;
						} else if(jewel.getType() > 21 && jewel.getType() < 29) {
							if (JewelsBurst.effectState)
								gameActivity.bombSound.play();
							score += (jewelSoundIndex + 1) * 40;
						}						
						gameActivity.mCamera.shake(0.3f, 6);
					} else {
						final BombSprite bomb = gameActivity.getBombSprite();
						
						bomb.setPosition(
								points[row][column].x + (60f - bomb.getWidthScaled()) / 2f + 5,
								points[row][column].y + (60f - bomb.getHeightScaled()) / 2f);
						
						gameScene.getChildByIndex(3).attachChild(bomb);
						bomb.setInUse(true);
						bomb.animate(50, false, new AnimatedSprite.IAnimationListener() {

							@Override
							public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
									int pInitialLoopCount) {
							}

							@Override
							public void onAnimationLoopFinished(
									AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
									int pInitialLoopCount) {
							}

							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
									int pNewFrameIndex) {
							}

							@Override
							public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
								removeBombSprite(bomb);
							}
						});
						// Types 29 to 35 also send a time bonus to the time bar.
						if (jewel.getType() > 28 && jewel.getType() < 36) {
							addTimeBonus(jewel.getRow(), jewel.getColumn());
						}
						score += (jewelSoundIndex + 1) * 10;
					}
					
					// The sprite leaves the board; its cell is already 0 in grids.
					jewel.detachSelf();
					jewel.setInUse(false);
					jewelSprites[row][column] = null;
				}
			}
		}
		jewelClears.clear();

		gameState = 6;
	}

	/**
	 * Flies a bonus icon from the cell to (215, 674) at 300 pixels per second, so a start 450
	 * pixels away takes 1.5 s. On arrival 30 seconds are given back, never taking time below 0,
	 * and the icon is removed.
	 */
	private void addTimeBonus(int row, int column) {
		final TimeBonus timeB = gameActivity.getTimeBonus();
		timeB.setPosition(
				points[row][column].x + (60f - timeB.getWidthScaled()) / 2f,
				points[row][column].y + (60f - timeB.getHeightScaled()) / 2f);
		timeB.setInUse(true);
		// add the timebonus to the game scene
		gameScene.getChildByIndex(3).attachChild(timeB);
		// calculate the move time 
		float moveTime = MathUtils.distance(
				timeB.getX(), timeB.getY(), 215, 674) / 300f;
		// create the move modifier
		MoveModifier moveModifier = new MoveModifier(moveTime, 
				timeB.getX(), 215,
				timeB.getY(), 674, 
				new IEntityModifier.IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						// when it finishes, give back time and play the sound
						time -= 30f;
						if(time <= 0f)
							time = 0f;
						if (JewelsBurst.effectState)
							gameActivity.timeBonusSound.play();
						// remove the timebonus from the game scene
						removeTimeBonus(timeB);
					}
				});
		moveModifier.setAutoUnregisterWhenFinished(true);
		timeB.registerEntityModifier(moveModifier);
	}
	
	/**
	 * Detaches the icon and clears its in-use flag on the update thread, outside the modifier
	 * callback.
	 */
	private void removeTimeBonus(final TimeBonus timeB) {
		gameActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				timeB.detachSelf();
				timeB.setInUse(false);
			}
		});
	}

	/**
	 * Won when no cell has block hits left; cells at -1 or 0 do not count.
	 */
	private boolean checkWin() {
		for (int row = 0; row < 9; row++) {
			for (int column = 0; column < 7; column++) {
				if (blocks[row][column] > 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True if any single swap would make a run, stopping at the first one found.
	 */
	private boolean checkMove() {
		for (int row = 0; row < 9; row++) {
			for (int column = 0; column < 7; column++) {
				if (testRowColumn(row, column))
					return true;
			}
		}
		return false;
	}

	/**
	 * Tries swapping the cell with its right and then its lower neighbour in grids alone, checks
	 * runs through both cells in both directions, and swaps back before returning. Both cells must
	 * hold unmarked, non-stone jewels. horiList and vertList are overwritten as scratch.
	 */
	private boolean testRowColumn(int row, int column) {
		if (jewelSprites[row][column] != null && markGrids[row][column] <= 0 && jewelSprites[row][column].getType() < 36) {
			if (column + 1 < 7 && grids[row][column + 1] > 0
					&& markGrids[row][column + 1] == 0
					&& grids[row][column + 1] < 36) {
				int tempType = grids[row][column];
				boolean canSwap = false;

				grids[row][column] = grids[row][column + 1];
				grids[row][column + 1] = tempType;

				checkHorizontal(row, column, true);
				if (horiList.size() >= 3) {
					canSwap = true;
				}
				if (!canSwap) {
					checkVertical(row, column, true);
					if (vertList.size() >= 3) {
						canSwap = true;
					}
				}
				if (!canSwap) {
					checkHorizontal(row, column + 1, true);
					if (horiList.size() >= 3) {
						canSwap = true;
					}
				}
				if (!canSwap) {
					checkVertical(row, column + 1, true);
					if (vertList.size() >= 3) {
						canSwap = true;
					}
				}
				// Trial swap undone before any return, so grids ends as it began.
				tempType = grids[row][column];
				grids[row][column] = grids[row][column + 1];
				grids[row][column + 1] = tempType;

				if (canSwap)
					return true;
			}

			if (row + 1 < 9 && grids[row + 1][column] > 0
					&& markGrids[row + 1][column] == 0
					&& grids[row + 1][column] < 36) {
				int tempType = grids[row][column];
				boolean canSwap = false;

				grids[row][column] = grids[row + 1][column];
				grids[row + 1][column] = tempType;

				checkHorizontal(row, column, true);
				if (horiList.size() >= 3) {
					canSwap = true;
				}
				if (!canSwap) {
					checkVertical(row, column, true);
					if (vertList.size() >= 3) {
						canSwap = true;
					}
				}
				if (!canSwap) {
					checkHorizontal(row + 1, column, true);
					if (horiList.size() >= 3) {
						canSwap = true;
					}
				}
				if (!canSwap) {
					checkVertical(row + 1, column, true);
					if (vertList.size() >= 3) {
						canSwap = true;
					}
				}
				tempType = grids[row][column];
				grids[row][column] = grids[row + 1][column];
				grids[row + 1][column] = tempType;

				if (canSwap)
					return true;
			}
		}
		return false;
	}

	/**
	 * Decides what follows a settled board with no runs: a win unlocks the next level and starts
	 * the row clear (state 11), a possible move waits for input (state 3), otherwise a reshuffle
	 * (state 10).
	 */
	private void logicTest() {	
		if (checkWin()) {
			if (firstJewel != null) {
				selectedSprite.setVisible(false);
				firstJewel = null;
			}
			levelCompleteRow = 8;
			levelCompleteTime = levelCompleteInterval;
			SharedPreferences sharedPre = gameActivity.getSharedPreferences(
					"data", Context.MODE_APPEND);
			SharedPreferences.Editor edit = sharedPre.edit();

			// toplevel only rises: finishing level 5 with toplevel 3 stores 6, while replaying
			// level 2 leaves it.
			if (gameActivity.currLevel >= sharedPre.getInt("toplevel", 1)) {
				edit.putInt("toplevel", gameActivity.currLevel + 1);
			}

			edit.commit();

			if (JewelsBurst.effectState)
				gameActivity.winSound.play();
			gameState = 11;
		} else if (checkMove()) {
			gameState = 3;
		} else {	
			if (firstJewel != null) {
				selectedSprite.setVisible(false);
				firstJewel = null;
			}
			if (JewelsBurst.effectState)
				gameActivity.nomoveSound.play();
			gameState = 10;
		}
	}
	
	/**
	 * Moves an emptied cell up its column by swapping it with the nearest existing cell above,
	 * skipping -1 holes, so everything above drops one step. It stops at the top, or below a cell
	 * marked 3 or more or holding a stone, which stay put. Rows 0-3 holding A, B, 0, C become A,
	 * 0, B, C and then 0, A, B, C. Only arrays and row/column values change; sprites move later in
	 * logicFall.
	 */
	private void bubbleToTop(int row, int column) {
		int currRow = row;
		int tempRow;
		while(currRow >= 0) {
			tempRow = currRow - 1;
			while(tempRow >= 0 && grids[tempRow][column] == -1) {
				tempRow--;
			}
			if(tempRow < 0 ) {
				return;
			} else {
				if (markGrids[tempRow][column] >= 3 || grids[tempRow][column] >= 36) {
					return;
				}
				JewelSprite tempSprite = jewelSprites[currRow][column];
				int type = grids[currRow][column];		
				
				jewelSprites[currRow][column] = jewelSprites[tempRow][column];
				if (jewelSprites[currRow][column] != null)
					jewelSprites[currRow][column].setRowColumn(currRow, column);
				grids[currRow][column] = grids[tempRow][column];
				jewelSprites[tempRow][column] = tempSprite;
				if (jewelSprites[tempRow][column] != null)
					jewelSprites[tempRow][column].setRowColumn(tempRow, column);
				grids[tempRow][column] = type;		
				currRow = tempRow;
			}	
		}
	}

	/**
	 * Fills an emptied cell with a random colour whose sprite starts one cell above row 0. Jewels
	 * already added above it in this column are pushed up 64 pixels apart, so they fall together:
	 * filling rows 0 and 1 leaves row 1 at y 24 and row 0 at y -40.
	 */
	private void addNewSprite(int row, int column) {
		grids[row][column] = rand.nextInt(6) + 1;
		JewelSprite newJewel = gameActivity.getJewelSprite(grids[row][column]);
		newJewel.setPosition(points[row][column].x, points[0][column].y
				- 64);
		newJewel.setInUse(true);
		newJewel.setRowColumn(row, column);
		gameScene.getChildByIndex(1).attachChild(newJewel);
		jewelSprites[row][column] = newJewel;
		jewelSprites[row][column].clearEntityModifiers();
		for(int aboveRow = row - 1; aboveRow >= 0; aboveRow--) {
			if(jewelSprites[aboveRow][column] != null)
				jewelSprites[aboveRow][column].setPosition(points[row][column].x, 
						jewelSprites[row][column].getY() - (row - aboveRow) * 64);
		}
	}

	/**
	 * Collapses every column, then refills each from the top down, skipping -1 holes, then starts
	 * the drop in state 5.
	 */
	private void logicBubble() {
		for (int column = 0; column < 7; column++) {
			for (int row = 0; row < 9; row++) {
				if (grids[row][column] == 0) {
					bubbleToTop(row, column);
				}
			}
		}
		for (int column = 0; column < 7; column++) {
			for (int row = 0; row < 9; row++) {
				if (grids[row][column] != -1) {
					// Refill stops at the first jewel in the column; cells below it are not
					// refilled here.
					if (grids[row][column] > 0)
						break;
					if (grids[row][column] == 0)
						addNewSprite(row, column);
				}
			}
		}
		
		gameState = 5;
	}

	/**
	 * Lifts the jewel 10 pixels in .06 s, drops it at .08 s per 64 pixels (plus 5), then bounces
	 * 10 pixels; from y 24 to row 1 (y 152) the drop takes .08 * 133 / 64, about .17 s. The jewel
	 * is marked moving until the sequence ends.
	 */
	private void fallJewelSprite(final JewelSprite jewel) {
		if (jewel != null) {
			final int row = jewel.getRow();
			final int column = jewel.getColumn();
			final float duration = .08f 
					* ((points[row][column].y - jewel.getY() + 5) / 64f);

			SequenceEntityModifier moveModifier = new SequenceEntityModifier(
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}
						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							jewel.setJewelState(JewelSprite.JEWEL_NORMAL);
						}
					},
					new MoveModifier(.06f, jewel.getX(), jewel.getX(), jewel
							.getY(), jewel.getY() - 10),
					new MoveModifier(duration, jewel.getX(), jewel.getX(), jewel
							.getY() - 10, points[row][column].y),
					new MoveModifier(.06f, jewel.getX(), jewel.getX(),
							points[row][column].y, points[row][column].y - 10),
					new MoveModifier(.06f, jewel.getX(), jewel.getX(),
							points[row][column].y - 10, points[row][column].y));

			jewel.setJewelState(JewelSprite.JEWEL_MOVING);
			jewel.clearEntityModifiers();
			jewel.registerEntityModifier(moveModifier);

			moveModifier.setAutoUnregisterWhenFinished(true);
		}
	}

	/**
	 * Starts a fall for every jewel above its cell, bottom rows first, then returns to the scan,
	 * which waits until every fall has ended.
	 */
	private void logicFall() {
		for(int row = 8; row >= 0; row--) {
			for(int column = 0; column < 7; column++) {
				if (jewelSprites[row][column] != null
						&& jewelSprites[row][column].getY() < points[row][column].y) {
					fallJewelSprite(jewelSprites[row][column]);
				}			
			}
		}
		gameState = 2;
	}

	/**
	 * -1 idles update while the swap animates; the listener in swapFirstAndSecondJewel picks the
	 * next state.
	 */
	private void logicSwap() {
		gameState = -1;
		swapFirstAndSecondJewel(true);
	}

	private void logicSwapBack() {
		// -1 idles the state machine until the swap-back animation finishes
		gameState = -1;
		swapFirstAndSecondJewel(false);
	}

	/**
	 * Judges the swap just made: runs through each of the two cells are gathered in both
	 * directions, since the moved jewel may sit anywhere in its run. With nothing to clear the
	 * jewels swap back (state 8); otherwise the collection is cleared and the selection dropped.
	 */
	private void logicCheckSwap() {
		jewelClears.clear();
		checkHorizontal(firstJewel.getRow(), firstJewel.getColumn(), true);
		checkVertical(firstJewel.getRow(), firstJewel.getColumn(), true);
		int i;
		if (horiList.size() >= 3) {
			for(i = 0; i < horiList.size(); i++) {
				JewelSprite jewel = horiList.get(i);
				addBombJewel(jewel);
				addHVJewel(jewel);
				addRayJewel(jewel);
				addStoneJewels(jewel);
				jewelClears.put(getKey(jewel.getRow(), jewel.getColumn()), jewel);					
			}
		}	
		if (vertList.size() >= 3) {
			for (i = 0; i < vertList.size(); i++) {
				JewelSprite jewel = vertList.get(i);
				addBombJewel(jewel);
				addHVJewel(jewel);
				addRayJewel(jewel);
				addStoneJewels(jewel);
				jewelClears.put(getKey(jewel.getRow(), jewel.getColumn()), jewel);
			}
		}		
		// Must follow the checks for firstJewel and come before those for secondJewel, which
		// overwrite the lists.
		changeTheSpecialJewel(firstJewel);

		checkHorizontal(secondJewel.getRow(), secondJewel.getColumn(),
				true);
		checkVertical(secondJewel.getRow(), secondJewel.getColumn(), 
				true);
		if (horiList.size() >= 3) {
			for(i = 0; i < horiList.size(); i++) {
				JewelSprite jewel = horiList.get(i);
				addBombJewel(jewel);
				addHVJewel(jewel);
				addRayJewel(jewel);
				addStoneJewels(jewel);
				jewelClears.put(getKey(jewel.getRow(), jewel.getColumn()), jewel);					
			}
		}	
		if (vertList.size() >= 3) {
			for (i = 0; i < vertList.size(); i++) {
				JewelSprite jewel = vertList.get(i);
				addBombJewel(jewel);
				addHVJewel(jewel);
				addRayJewel(jewel);
				addStoneJewels(jewel);
				jewelClears.put(getKey(jewel.getRow(), jewel.getColumn()), jewel);
			}
		}
		changeTheSpecialJewel(secondJewel);

		if (jewelClears.size() == 0) {
			if (JewelsBurst.effectState)
				gameActivity.swapbackSound.play();
			gameState = 8;
		} else {
			jewelClearBombs();
			firstJewel = null;
			secondJewel = null;
		}
	}

	// swap rows and columns of first and second
	private void swapJewelGrid() {
		// Afterwards firstJewel names the sprite now on the first cell, so both fields keep
		// referring to the same two cells and a second call swaps them back.
		int firstRow = firstJewel.getRow();
		int firstColumn = firstJewel.getColumn();
		int secondRow = secondJewel.getRow();
		int secondColumn = secondJewel.getColumn();

		firstJewel.setPosition(points[secondRow][secondColumn].x,
				points[secondRow][secondColumn].y);
		secondJewel.setPosition(points[firstRow][firstColumn].x,
				points[firstRow][firstColumn].y);

		JewelSprite jewel = firstJewel;
		firstJewel = secondJewel;
		firstJewel.setRowColumn(firstRow, firstColumn);
		secondJewel = jewel;
		secondJewel.setRowColumn(secondRow, secondColumn);

		jewelSprites[firstJewel.getRow()][firstJewel.getColumn()] = firstJewel;
		jewelSprites[secondJewel.getRow()][secondJewel.getColumn()] = secondJewel;

		int type = grids[firstJewel.getRow()][firstJewel.getColumn()];
		grids[firstJewel.getRow()][firstJewel.getColumn()] = grids[secondJewel
				.getRow()][secondJewel.getColumn()];
		grids[secondJewel.getRow()][secondJewel.getColumn()] = type;
	}

	/**
	 * Slides the two jewels past each other in .08 s. Only the second modifier has a listener, so
	 * the arrays are swapped once, after the moves. A kept swap goes to state 7; a reversed one
	 * clears the selection, resets the cascade counter and waits for input.
	 */
	private void swapFirstAndSecondJewel(final boolean swap) {
		SequenceEntityModifier firstModifier = new SequenceEntityModifier(
				new MoveModifier(.08f, firstJewel.getX(), secondJewel.getX(),
						firstJewel.getY(), secondJewel.getY()));
		SequenceEntityModifier secondModifier = new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						swapJewelGrid();
						if (swap) {
							gameState = 7;
						} else {
							firstJewel = null;
							secondJewel = null;
							jewelSoundIndex = 0;
							gameState = 3;
						}
					}
				}, new MoveModifier(.08f, secondJewel.getX(),
						firstJewel.getX(), secondJewel.getY(), firstJewel
								.getY()));

		firstJewel.clearEntityModifiers();
		firstJewel.registerEntityModifier(firstModifier);
		firstModifier.setAutoUnregisterWhenFinished(true);

		secondJewel.clearEntityModifiers();
		secondJewel.registerEntityModifier(secondModifier);
		secondModifier.setAutoUnregisterWhenFinished(true);
	}

	/**
	 * Drops a jewel one screen height down with an ease-in; it is not marked moving and stays
	 * attached.
	 */
	private void moveJewelSpriteOut(JewelSprite jewelSprite) {

		if (jewelSprite != null) {
			final float duration = .15f * (JewelsBurst.CAMERA_HEIGHT / 64);

			MoveModifier jewelMoveOut = new MoveModifier(
					duration, jewelSprite.getX(), jewelSprite.getX(),
					jewelSprite.getY(), jewelSprite.getY() + JewelsBurst.CAMERA_HEIGHT,
					EaseStrongIn.getInstance());
			jewelSprite.clearEntityModifiers();
			jewelSprite.registerEntityModifier(jewelMoveOut);
			jewelMoveOut.setAutoUnregisterWhenFinished(true);

		}
	}

	/**
	 * Replaces every non-stone jewel with a new random one and drops all jewels, stones included,
	 * back in from one screen height above. grids changes only for replaced cells; blocks and
	 * marks are untouched. Runs in the new layout are cleared by the scan in state 2, which then
	 * tests again.
	 */
	private void reArrangeJewels() {
		for (int i = 0; i < blocks.length; i++) {
			for (int j = 0; j < blocks[i].length; j++) {
				if (jewelSprites[i][j] != null) {
					if (jewelSprites[i][j].getType() < 36) {
						jewelSprites[i][j].detachSelf();
						jewelSprites[i][j].setInUse(false);
						grids[i][j] = rand.nextInt(6) + 1;
						jewelSprites[i][j] = gameActivity
								.getJewelSprite(grids[i][j]);
						jewelSprites[i][j].setPosition(points[i][j].x,
								points[i][j].y);
						jewelSprites[i][j].setInUse(true);
						jewelSprites[i][j].setRowColumn(i, j);
						gameScene.getChildByIndex(1).attachChild(
								jewelSprites[i][j]);
						jewelSprites[i][j].setAlpha(0f);
					} else {
						jewelSprites[i][j].setAlpha(0f);
					}
					jewelSprites[i][j].setPosition(points[i][j].x, points[i][j].y
							- JewelsBurst.CAMERA_HEIGHT);
					moveJewelSprite(jewelSprites[i][j]); 
				}
			}
		}
	}

	/**
	 * Drops all jewels off the screen, waits 1.7 s on a one-shot timer, then deals a new layout
	 * and rescans; -1 keeps update idle meanwhile.
	 */
	private void logicRearrange() {
		gameState = -1;
		for (int row = 0; row < 9; row++) {
			for (int column = 0; column < 7; column++) {
				if (jewelSprites[row][column] != null) {
					moveJewelSpriteOut(jewelSprites[row][column]);
				}
			}
		}
		gameScene.registerUpdateHandler(new TimerHandler(1.7f, 
				new ITimerCallback() {

					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						
						reArrangeJewels();
						gameScene.unregisterUpdateHandler(pTimerHandler);
						gameState = 2;
					}
				}));
	}

	/**
	 * Detaches a jewel and clears its in-use flag on the update thread.
	 */
	public void removeJewel(final JewelSprite jewel) {
		gameActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				jewel.detachSelf();
				jewel.setInUse(false);
			}
		});
	}

	/**
	 * Each levelCompleteInterval, fades one row's blocks and marks and drops its jewels off
	 * screen, from row 8 upward; after row 0 it sets finalState, so nine rows at 0.1 s take just
	 * over 0.9 s. Callers set levelCompleteRow to 8 and reset levelCompleteTime first.
	 */
	private void clearScreen(int finalState, float secondsElapsed) {
		levelCompleteTime += secondsElapsed;
		if (levelCompleteTime > levelCompleteInterval) {
			levelCompleteTime = 0f;

			for (int column = 0; column < 7; column++) {
				
				if (blockSprites[levelCompleteRow][column] != null) {
					blockSprites[levelCompleteRow][column]
							.clearEntityModifiers();
					blockSprites[levelCompleteRow][column]
							.registerEntityModifier(animateOut.deepCopy());
				}
				if (markSprites[levelCompleteRow][column] != null) {
					markSprites[levelCompleteRow][column].clearEntityModifiers();
					markSprites[levelCompleteRow][column].registerEntityModifier(animateOut.deepCopy());
				}
				if (jewelSprites[levelCompleteRow][column] != null) {
					moveJewelSpriteOut(jewelSprites[levelCompleteRow][column]);
				}
			}
			
			levelCompleteRow--;
			
			if (levelCompleteRow < 0)
				gameState = finalState;
		}
	}

	private void logicLevelComplete(float secondsElapsed) {
		clearScreen(12, secondsElapsed);
	}

	/**
	 * Seconds left on the clock at the win, counted into the score by logicWinLevel.
	 */
	private float timeRemain;

	/**
	 * First call opens the win scene, shows best and current scores and stores the time left. Each
	 * later frame turns up to 2 seconds into 100 points a second and shrinks the bar. On reaching
	 * 0 it saves a new best and sets stars: 30000 or more three, 24000 or more two, else one. The
	 * next frame starts the star animations and sets -1.
	 */
	private void logicWinLevel() {
		if (gameScene.hasChildScene()) {
			if (timeRemain > 0) {
				float timeTemp = timeRemain;
				timeRemain -= 2f;
				if(timeRemain <= 0)
					timeRemain = 0;
				if (JewelsBurst.effectState)
					gameActivity.countSound.play();
				// Adds only the seconds taken this frame: 7 s left gives 200, 200, 200, then 100
				// points.
				gameActivity.currScore.setNumber(gameActivity.currScore.getNumber() + (int)((timeTemp - timeRemain) * 100));
				timebar.setBarWidth(barWidth * (timeRemain) / totalTime);
				if(timeRemain == 0) {
					SharedPreferences sharedPre = gameActivity.getSharedPreferences("data", Context.MODE_APPEND);
					SharedPreferences.Editor edit = sharedPre.edit();
										
					// Compared with the best shown since the level started.
					if(gameActivity.currScore.getNumber() > bestScoreString.getNumber() )
						edit.putInt("best" + gameActivity.currLevel,gameActivity.currScore.getNumber());
					edit.commit();
					
					if(gameActivity.currScore.getNumber() >= 30000)
						star_num = 3;
					else if(gameActivity.currScore.getNumber() >= 24000)
						star_num = 2;
					else
						star_num = 1;
				}
			} else {
				// Stars appear after delays of 0, 0.6 and 1.2 s, each shrinking from 20x scale
				// while fading in over 0.6 s; buttons and the ad appear only when the last earned
				// star lands.
				if(star_num - 1 >= 0){
					gameActivity.star1Sprite.clearEntityModifiers();
					gameActivity.star1Sprite.setVisible(true);
					gameActivity.star1Sprite.registerEntityModifier(new ParallelEntityModifier(
							new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier,
									IEntity pItem) {
								if(star_num - 1 == 0) {
									gameActivity.backButton.setVisible(true);
									gameActivity.resetButton.setVisible(true);
									gameActivity.nextButton.setVisible(true);
									gameActivity.shareButton.setVisible(true);
									gameActivity.showIMAd();
								}
								
								if (JewelsBurst.effectState)
									gameActivity.starOkSounds[0].play();
								gameActivity.mCamera.shake(0.4f, 4f);
							}				
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier,
									IEntity pItem) {
							}
							
						},
						new ScaleModifier(0.6f, 20f, 1f),
						new AlphaModifier(0.6f, 0f, 1f)));										
				}
				if(star_num - 2 >= 0) {
					gameActivity.star2Sprite.clearEntityModifiers();
					gameActivity.star2Sprite.setVisible(true);
					gameActivity.star2Sprite.registerEntityModifier(new SequenceEntityModifier(						
						new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier,
									IEntity pItem) {
								if(star_num - 2 == 0){
									gameActivity.backButton.setVisible(true);
									gameActivity.resetButton.setVisible(true);
									gameActivity.nextButton.setVisible(true);
									gameActivity.shareButton.setVisible(true);
									gameActivity.showIMAd();
								}
								
								if (JewelsBurst.effectState)
									gameActivity.starOkSounds[1].play();
								gameActivity.mCamera.shake(0.5f, 4f);
							}				
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier,
									IEntity pItem) {
							}
							
						},
						new DelayModifier(0.6f),
						new ParallelEntityModifier(
						new ScaleModifier(0.6f, 20f, 1f),
						new AlphaModifier(0.6f, 0f, 1f))));
				}
				if(star_num - 3 >= 0) {
					gameActivity.star3Sprite.clearEntityModifiers();
					gameActivity.star3Sprite.setVisible(true);
					gameActivity.star3Sprite.registerEntityModifier(new SequenceEntityModifier(						
						new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier,
									IEntity pItem) {
								if(star_num - 3 == 0){
									gameActivity.backButton.setVisible(true);
									gameActivity.resetButton.setVisible(true);
									gameActivity.nextButton.setVisible(true);
									gameActivity.shareButton.setVisible(true);
									gameActivity.showIMAd();
								}
								
								if (JewelsBurst.effectState)
									gameActivity.starOkSounds[2].play();
								gameActivity.mCamera.shake(0.5f, 4f);
							}				
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier,
									IEntity pItem) {
							}
							
						},
						new DelayModifier(1.2f),
						new ParallelEntityModifier(
						new ScaleModifier(0.6f, 20f, 1f),
						new AlphaModifier(0.6f, 0f, 1f))));
				}				
				gameState = -1;
			}
			
		} else {
			selectedSprite.setVisible(false);
			gameScene.setChildScene(gameActivity.winScene);
			gameActivity.bestScore.setNumber(bestScoreString.getNumber());
			gameActivity.currScore.setNumber(score);		
			timeRemain = totalTime - time; 
		}
	}

	private void logicLoseClearScreen(float secondsElapsed) {
		clearScreen(16, secondsElapsed);
	}

	/**
	 * Opens the lose scene and parks the machine so this runs once.
	 */
	private void logicLoseLevel() {
		selectedSprite.setVisible(false);
		gameScene.setChildScene(gameActivity.loseScene);
		gameActivity.showIMAd();
		gameState = -1;
	}

	/**
	 * Tap selection, only for unmarked, non-stone jewels. A first tap selects and centres the box
	 * on the jewel; a second tap on an orthogonal neighbour starts the swap (state 4), and any
	 * other jewel, the same one included, becomes the new selection.
	 */
	public void touchDownRowColumn(int row, int column) {
		if (jewelSprites[row][column] != null
				&& jewelSprites[row][column].getType() < 36
				&& markGrids[row][column] == 0) {
			if (firstJewel == null) {
				firstJewel = jewelSprites[row][column];
				selectedSprite.setVisible(true);
				selectedSprite.setScale(1);
				// Centres the box over the jewel from their scaled sizes.
				selectedSprite.setPosition(firstJewel.getX()
						+ (firstJewel.getWidthScaled() - selectedSprite
								.getWidthScaled()) / 2f, firstJewel.getY()
						+ (firstJewel.getHeightScaled() - selectedSprite
								.getHeightScaled()) / 2f);
			} else {
				secondJewel = jewelSprites[row][column];
				int firstRow = firstJewel.getRow();
				int firstColumn = firstJewel.getColumn();
				int secondRow = secondJewel.getRow();
				int secondColumn = secondJewel.getColumn();
				selectedSprite.setVisible(false);

				// Adjacent means same row with columns one apart, or same column with rows one
				// apart; diagonals reselect.
				if (firstRow == secondRow) {
					if (firstColumn == secondColumn + 1
							|| firstColumn == secondColumn - 1) {
						gameState = 4;
					} else {
						firstJewel = jewelSprites[row][column];
						selectedSprite.setVisible(true);
						selectedSprite.setScale(1);
						selectedSprite
								.setPosition(firstJewel.getX()
										+ (firstJewel.getWidthScaled() - selectedSprite
												.getWidthScaled()) / 2f,
										firstJewel.getY()
												+ (firstJewel
														.getHeightScaled() - selectedSprite
														.getHeightScaled()) / 2f);
						secondJewel = null;
					}
				} else if (firstColumn == secondColumn) {
					if ((firstRow == secondRow + 1)
							|| (firstRow == secondRow - 1)) {
						gameState = 4;
					} else {
						firstJewel = jewelSprites[row][column];
						selectedSprite.setVisible(true);
						selectedSprite.setScale(1);
						selectedSprite
								.setPosition(firstJewel.getX()
										+ (firstJewel.getWidthScaled() - selectedSprite
												.getWidthScaled()) / 2f,
										firstJewel.getY()
												+ (firstJewel
														.getHeightScaled() - selectedSprite
														.getHeightScaled()) / 2f);
						secondJewel = null;
					}
				} else {
					firstJewel = jewelSprites[row][column];
					selectedSprite.setVisible(true);
					selectedSprite.setScale(1);
					selectedSprite
							.setPosition(
									firstJewel.getX()
											+ (firstJewel.getWidthScaled() - selectedSprite
													.getWidthScaled()) / 2f,
									firstJewel.getY()
											+ (firstJewel.getHeightScaled() - selectedSprite
													.getHeightScaled()) / 2f);
					secondJewel = null;
				}
			}
		}
	}

	/**
	 * Drag selection: once the pointer is more than 10 pixels from the down point on either axis,
	 * the larger axis picks the direction and the neighbour that way is swapped in if it exists,
	 * holds a jewel, is unmarked and is not a stone. Equal movement counts as vertical. The drag
	 * must start on the selected jewel.
	 */
	public void touchMoveXY(float x, float y) {
		if (firstJewel != null && firstJewel.contains(downX, downY)) {

			int dx = (int) Math.abs(x - downX);
			int dy = (int) Math.abs(y - downY);

			if (dx > 10 || dy > 10) {
				int row = firstJewel.getRow();
				int column = firstJewel.getColumn();

				// For example dx 25 and dy 8 with x left of downX picks column - 1.
				if (dx > dy) {
					if (x < downX) {
						if (column > 0 && grids[row][column - 1] > 0
								&& markGrids[row][column - 1] == 0) {
							secondJewel = jewelSprites[row][column - 1];
							if (secondJewel.getType() < 36) {
								selectedSprite.setVisible(false);
								gameState = 4;
							}
						}
					} else {
						if (column < 6 && grids[row][column + 1] > 0
								&& markGrids[row][column + 1] == 0) {
							secondJewel = jewelSprites[row][column + 1];
							if (secondJewel.getType() < 36) {
								selectedSprite.setVisible(false);
								gameState = 4;
							}
						}
					}
				} else {
					if (y < downY) {
						if (row > 0 && grids[row - 1][column] > 0
								&& markGrids[row - 1][column] == 0) {
							secondJewel = jewelSprites[row - 1][column];
							if (secondJewel.getType() < 36) {
								selectedSprite.setVisible(false);
								gameState = 4;
							}
						}
					} else {
						if (row < 8 && grids[row + 1][column] > 0
								&& markGrids[row + 1][column] == 0) {
							secondJewel = jewelSprites[row + 1][column];
							if (secondJewel.getType() < 36) {
								selectedSprite.setVisible(false);
								gameState = 4;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Mark-break effect centred in the 64-pixel cell; type 0 serves marks 1 and 2, type 1 marks 3
	 * and 4.
	 */
	private void addMarkBomb(int type, int row, int column) {
		final MarkBomb markbomb = gameActivity.getMarkBomb(type);
		markbomb.setPosition(
				points[row][column].x + (64f - markbomb.getWidthScaled()) / 2f,
				points[row][column].y + (64f - markbomb.getHeightScaled()) / 2f);
		gameScene.getChildByIndex(3).attachChild(markbomb);
		markbomb.setInUse(true);
		markbomb.animate(50, false, new AnimatedSprite.IAnimationListener() {

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {
			}

			@Override
			public void onAnimationLoopFinished(
					AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
					int pInitialLoopCount) {
			}

			@Override
			public void onAnimationFrameChanged(
					AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
					int pNewFrameIndex) {
			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				removeMarkBomb(markbomb);
			}
		});
	}
	
	private void removeMarkBomb(final MarkBomb markbomb) {
		gameActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				markbomb.detachSelf();
				markbomb.setInUse(false);
			}
		});
	}

	/**
	 * One hit on a cell's mark: 1 and 3 are removed, 2 drops to 1 and 4 drops to 3, with the
	 * sprite type kept equal to markGrids. The jewel under it stays. Every call scores 35.
	 */
	private void processMarks(int row, int column) {
		if(markSprites[row][column].getType() == 1){
			if (JewelsBurst.effectState)
				gameActivity.lockSound.play();
			addMarkBomb(0, row, column);
			markSprites[row][column].detachSelf();
			markSprites[row][column].setInUse(false);
			markSprites[row][column] = null;
			markGrids[row][column] = 0;
		} else if(markSprites[row][column].getType() == 2) {
			if (JewelsBurst.effectState)
				gameActivity.lockSound.play();
			addMarkBomb(0, row, column);
			markSprites[row][column].setType(1);
			markGrids[row][column] = 1;	
		} else if(markSprites[row][column].getType() == 3) {
			if (JewelsBurst.effectState)
				gameActivity.iceSound.play();
			addMarkBomb(1, row, column);
			markSprites[row][column].detachSelf();
			markSprites[row][column].setInUse(false);
			markSprites[row][column] = null;
			markGrids[row][column] = 0;	
		} else if(markSprites[row][column].getType() == 4) {
			if (JewelsBurst.effectState)
				gameActivity.iceSound.play();
			addMarkBomb(1, row, column);
			markSprites[row][column].setType(3);
			markGrids[row][column] = 3;
		}
		score += 35;
	}

	/**
	 * Closes the child scene, resumes music if enabled and unpauses; gameState is untouched, so
	 * play carries on where it stopped.
	 */
	public void resumeGame() {
		gameScene.clearChildScene();
		if (MainActivity.musicState) {
			if (MainActivity.backMusic != null) {
				MainActivity.backMusic.play();
			}
		}
		gamePaused = false;
		gameActivity.loadAd();
	}

	/**
	 * Restarts play on gameActivity.currLevel: closes any child scene, releases every board
	 * sprite, refills the board and replays the reveal from column 0.
	 */
	public void gotoLevel() {
		if (JewelsBurst.effectState)
			gameActivity.gameStartSound.play();
		gameScene.clearChildScene();
		removeAllJewelAndBlocks();
		initLevel();
		readyColumn = 0;
		readyTime = readyInterval;
		gameState = 1;
	}
	
	/**
	 * Detaches and releases all block, jewel and mark sprites and nulls their cells; effect
	 * sprites still animating are removed by their own listeners.
	 */
	private void removeAllJewelAndBlocks() {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				if (blockSprites[i][j] != null) {
					blockSprites[i][j].detachSelf();
					blockSprites[i][j].setInUse(false);
					blockSprites[i][j] = null;
				}
				if (jewelSprites[i][j] != null) {
					jewelSprites[i][j].detachSelf();
					jewelSprites[i][j].setInUse(false);
					jewelSprites[i][j] = null;
				}
				if (markSprites[i][j] != null) {
					markSprites[i][j].detachSelf();
					markSprites[i][j].setInUse(false);
					markSprites[i][j] = null;
				}
			}
		}
	}
}

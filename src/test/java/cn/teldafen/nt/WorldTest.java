/*
 * Plays a new game through GameRun's key taps and holds, reading static fields and screenshots to
 * check the data-driven world. It covers the start scene's values, walls and a following camera,
 * HUD bars, the elder's question and shop, a one-time trigger, and the task key. It also covers
 * doors and the world map between scenes 0 and 1, and an ending that returns to the main menu.
 * Several tests first set World.taskInfo entries to reach a state without playing up to it, and
 * toTheShop builds on talkToTheElder.
 */
package cn.teldafen.nt;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static cn.teldafen.nt.GameRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** A new game in the two scenes of the data set: walking, the HUD, talking, scripts, doors, world map, NPC shop. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldTest {

	/**
	 * isChooseMenu is private, so it is read through GameRun.get.
	 */
	private static boolean asking() {
		return (Boolean) get(Play.class, Play.getInstance(), "isChooseMenu");
	}

	/** From the new game's place (160,160) to just below the NPC of scene 0, then talks to it. */
	static void talkToTheElder(GameRun game) {
		// Moves right until px reaches 320, then holds UP for the full 1200 ms because the
		// condition never holds, then taps FIRE until the script state begins.
		game.holdUntil(RIGHT_X, RIGHT_Y, () -> hero().px >= 320, 10000);
		game.holdUntil(UP_X, UP_Y, () -> false, 1200);
		game.tapUntil(FIRE_X, FIRE_Y, () -> Play.playState == Play.STATE_SCRIPT);
	}

	/** Talks to the elder once the quest is taken: his shop opens. */
	private static void toTheShop(GameRun game) {
		talkToTheElder(game);
		game.tapUntil(FIRE_X, FIRE_Y, () -> Play.isOpenShop);
	}

	@Test
	public void newGameStartsTheFirstSceneFromItsData() {
		newGame();
		assertEquals(0, World.worldIndex);
		assertEquals("青石村", World.sceneName);
		assertEquals(160, hero().px);
		assertEquals(160, hero().py);
		assertEquals(1, HeroControl.lv);
		assertEquals(1000, HeroControl.money);
		// Each equipment slot 1 to 4 starts with an id equal to its slot number, and the bag holds
		// three of kind 5.
		for (int slot = 1; slot <= 4; slot++) {
			assertEquals(slot, HeroControl.heroEquip[slot][0]);
		}
		assertEquals(3, HeroControl.itemBag[5][0][2]);
	}

	@Test
	public void walkingMovesTheHeroUntilWallsAndTheCameraFollows() {
		GameRun game = newGame();
		// A hold with a never-true condition runs for its whole time, long enough to reach the
		// walls: left stops at x 26 and down at y 351.
		game.holdUntil(LEFT_X, LEFT_Y, () -> false, 5000);
		int x = hero().px;
		assertEquals(26, x);
		game.holdUntil(DOWN_X, DOWN_Y, () -> false, 6000);
		assertEquals(351, hero().py);
		// The 360-pixel view is pinned to the map's bottom, so a 480-high map would give viewY
		// 120; back at the top, viewY is 0.
		assertEquals(Map.getInstance().mapHeight - 360, Play.viewY);
		game.holdUntil(UP_X, UP_Y, () -> false, 8000);
		assertEquals(46, hero().py);
		assertEquals(0, Play.viewY);
		assertEquals(x, hero().px);
	}

	@Test
	public void theHudBarsFollowHpAndSp() {
		GameRun game = newGame();
		// Waits until (235,12) is red and (178,23) is blue before halving HP and emptying SP.
		// Afterwards (165,12) stays red while those two points lose their colour.
		game.waitFor(() -> Color.red(game.shot().getPixel(235, 12)) > 150 && Color.blue(game.shot().getPixel(178, 23)) > 150, 2000);
		hero().hp = hero().getInfo((byte) 5) / 2;
		HeroControl.sp = 0;
		idle(300);
		Bitmap screen = game.shot();
		assertTrue(Color.red(screen.getPixel(165, 12)) > 150);
		assertTrue(Color.red(screen.getPixel(235, 12)) < 100);
		assertTrue(Color.blue(screen.getPixel(178, 23)) < 100);
	}

	@Test
	public void theElderAsksAndTheAnswerDecidesTheQuest() {
		GameRun game = newGame();
		talkToTheElder(game);
		game.tapUntil(FIRE_X, FIRE_Y, WorldTest::asking);
		// DOWN picks the second answer, which leaves both entries at 0. On the next talk, the
		// first answer sets taskInfo[101] and taskInfo[1] to 1.
		game.tap(DOWN_X, DOWN_Y);
		game.tapUntil(FIRE_X, FIRE_Y, GameRun::playing);
		assertEquals(0, World.taskInfo[101]);
		assertEquals(0, World.taskInfo[1]);
		talkToTheElder(game);
		game.tapUntil(FIRE_X, FIRE_Y, WorldTest::asking);
		game.tapUntil(FIRE_X, FIRE_Y, GameRun::playing);
		assertEquals(1, World.taskInfo[101]);
		assertEquals(1, World.taskInfo[1]);
	}

	@Test
	public void aTriggerRunsItsEventOnceThenPlayResumes() {
		GameRun game = newGame();
		game.holdUntil(RIGHT_X, RIGHT_Y, () -> Play.playState == Play.STATE_SCRIPT, 10000);
		boolean[] title = new boolean[1];
		// title keeps a drawn title seen at any tap, because a lambda cannot assign a local. The
		// event must end back in play with taskInfo[102] set, money raised from 1000 to 1500 and
		// the hero at y 200.
		game.tapUntil(FIRE_X, FIRE_Y, () -> (title[0] |= Menu_Role.isDrawTitles) && playing());
		assertEquals(1, World.taskInfo[102]);
		assertEquals(1500, HeroControl.money);
		assertEquals(200, hero().py);
		// Walking back over the trigger's ground runs nothing again: play goes on and money stays
		// at 1500.
		game.holdUntil(UP_X, UP_Y, () -> hero().py <= 160, 4000);
		game.holdUntil(LEFT_X, LEFT_Y, () -> hero().px < 400, 6000);
		assertTrue(playing());
		assertEquals(1500, HeroControl.money);
	}

	@Test
	public void num0ShowsTheCurrentTaskUntilPressedAgain() {
		GameRun game = newGame();
		// A current task is set first. The 0 key opens the task view, and a second press closes it
		// without leaving play.
		World.taskInfo[1] = 1;
		game.key(KeyEvent.KEYCODE_0);
		assertTrue(Play.isOpenTask);
		game.key(KeyEvent.KEYCODE_0);
		assertFalse(Play.isOpenTask);
		assertTrue(playing());
	}

	/** Walks east along the door rows of map 0 until the other scene is loaded and played. */
	static void throughTheEastDoor(GameRun game, int scene) {
		// Moves down to y 200 at least, then right until STATE_LOAD_SCENE, then waits until the
		// target scene is being played.
		game.holdUntil(DOWN_X, DOWN_Y, () -> hero().py >= 200, 4000);
		game.holdUntil(RIGHT_X, RIGHT_Y, () -> Play.playState == Play.STATE_LOAD_SCENE, 16000);
		game.waitFor(() -> World.worldIndex == scene && playing(), 10000);
	}

	@Test
	public void doorsLeadToTheOtherSceneAndBack() {
		GameRun game = newGame();
		// With taskInfo[102] at 1, the trigger's event does not stop the walk east. Scene 1 is
		// entered at (64,160), and scene 0 is re-entered at (576,160).
		World.taskInfo[102] = 1;
		throughTheEastDoor(game, 1);
		assertEquals(64, hero().px);
		assertEquals(160, hero().py);
		throughTheEastDoor(game, 0);
		assertEquals(576, hero().px);
		assertEquals(160, hero().py);
	}

	@Test
	public void theLastBlockEndsTheGameBackToTheMenu() {
		GameRun game = newGame();
		World.taskInfo[102] = 1;
		// With taskInfo[1] at -1, walking down in scene 1 reaches a script whose end leaves the
		// main menu in STATE_MAIN.
		World.taskInfo[1] = -1;
		throughTheEastDoor(game, 1);
		game.holdUntil(DOWN_X, DOWN_Y, () -> Play.playState == Play.STATE_SCRIPT, 6000);
		game.tapUntil(FIRE_X, FIRE_Y, () -> game.screen() == Menu.getInstance());
		assertEquals(Menu.STATE_MAIN, Menu.getInstance().menuState);
	}

	@Test
	public void theElderOpensHisShopWhereMoneyBuysGoods() {
		GameRun game = newGame();
		World.taskInfo[1] = 1;
		toTheShop(game);
		// Each unit costs ITEM_LIST[5][0][2] times 20, so one purchase takes money from 1000 to
		// 1000 - price and kind 5 from 3 to 4. The second attempt, with LEFT before its last FIRE,
		// ends in a dialog with both values unchanged.
		int price = Item.ITEM_LIST[5][0][2] * 20;
		game.tap(FIRE_X, FIRE_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.waitFor(() -> Play.isDrawDialog, 2000);
		assertEquals(1000 - price, HeroControl.money);
		assertEquals(4, HeroControl.itemBag[5][0][2]);
		game.tap(FIRE_X, FIRE_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.tap(LEFT_X, LEFT_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.waitFor(() -> Play.isDrawDialog, 2000);
		assertEquals(1000 - price, HeroControl.money);
		assertEquals(4, HeroControl.itemBag[5][0][2]);
	}

	/** What the shop shows of the goods under its cursor: name, level, price and stats. */
	private static int[] goodsInfo(GameRun game) {
		// Copies a 150x36 block at (250,236) with a row stride of 150, giving 5400 values to
		// compare pixel for pixel.
		int[] pixels = new int[150 * 36];
		game.shot().getPixels(pixels, 0, 150, 250, 236, 150, 36);
		return pixels;
	}

	@Test
	public void theShopShowsItsGoodsUnchangedAfterTheBagShowedAStrengthenedWeapon() {
		GameRun game = newGame();
		World.taskInfo[1] = 1;
		toTheShop(game);
		idle(300);
		int[] goods = goodsInfo(game);
		// Right soft shows the world map, and pressing it again returns to play. After
		// heroEquip[1][3] is set to 3 and the bag tab is shown, the shop's goods block must come
		// back identical.
		game.tap(RSOFT_X, RSOFT_Y);
		game.waitFor(() -> Play.isWorldmap, 3000);
		game.tap(RSOFT_X, RSOFT_Y);
		game.waitFor(GameRun::playing, 3000);
		HeroControl.heroEquip[1][3] = 3;
		game.tap(LSOFT_X, LSOFT_Y);
		game.tap(RIGHT_X, RIGHT_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.tap(RSOFT_X, RSOFT_Y);
		game.tap(RSOFT_X, RSOFT_Y);
		toTheShop(game);
		idle(300);
		assertArrayEquals(goods, goodsInfo(game));
	}

	@Test
	public void theWorldMapTravelsToAnotherRegion() {
		GameRun game = newGame();
		World.taskInfo[1] = 1;
		toTheShop(game);
		// The pixel at (210,330) is sampled before the map opens so that a changed value shows the
		// map was drawn. DOWN and FIRE then travel to scene 1, arriving where the east door leads.
		int ground = game.shot().getPixel(210, 330);
		game.tap(RSOFT_X, RSOFT_Y);
		game.waitFor(() -> Play.isWorldmap, 3000);
		idle(1000);
		assertNotEquals(ground, game.shot().getPixel(210, 330));
		game.tap(DOWN_X, DOWN_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.waitFor(() -> World.worldIndex == 1 && playing(), 10000);
		assertEquals(64, hero().px);
		assertEquals(160, hero().py);
	}
}

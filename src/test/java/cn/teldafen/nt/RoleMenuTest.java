/*
 * Drives the pause menu of a new game by tapping the on-screen keys, then checks the hero's state
 * after each step. The tab bar wraps and returns to play; the bag equips, uses and sells; skills
 * cost money; and the shop tab buys. A save made from the system menu is restored into cleared
 * fields, and then its slot is emptied. The game's state lives in static fields, so each test
 * starts from newGame or toMenu.
 */
package cn.teldafen.nt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static cn.teldafen.nt.GameRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The role menu (left soft), the system menu (right soft), saving, continuing and clearing a slot. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoleMenuTest {

	/**
	 * point0 and menuState are read from this shared instance across taps; after a tab is entered,
	 * menuState is the tab index plus one, as openTab asserts.
	 */
	private static Menu_Role menu() {
		return Menu_Role.getInstance();
	}

	/** Left soft, right to the tab, enter it. */
	private static void openTab(GameRun game, int tab) {
		// Left soft must first put Play in STATE_PAUSE_MENU. Each RIGHT then moves the highlight
		// one tab from 0, so tab 2 needs two taps.
		game.tap(LSOFT_X, LSOFT_Y);
		assertEquals(Play.STATE_PAUSE_MENU, Play.playState);
		for (int i = 0; i < tab; i++) {
			game.tap(RIGHT_X, RIGHT_Y);
		}
		assertEquals(tab, menu().point0);
		game.tap(FIRE_X, FIRE_Y);
		assertEquals(tab + 1, menu().menuState);
	}

	@Test
	public void theTabBarPreviewsAndRightSoftReturnsToPlay() {
		GameRun game = newGame();
		game.tap(LSOFT_X, LSOFT_Y);
		assertEquals(Play.STATE_PAUSE_MENU, Play.playState);
		// LEFT from the first tab wraps to index 4, so the bar holds tabs 0 to 4, and entering
		// that last tab gives menuState 5.
		game.tap(LEFT_X, LEFT_Y);
		assertEquals(4, menu().point0);
		game.tap(FIRE_X, FIRE_Y);
		assertEquals(5, menu().menuState);
		game.tap(RSOFT_X, RSOFT_Y);
		// After right soft leaves tab 4, RIGHT wraps back to 0. Firing there leaves menuState at
		// 0, unlike openTab's tab plus one, and a second right soft returns to play.
		game.tap(RIGHT_X, RIGHT_Y);
		assertEquals(0, menu().point0);
		game.tap(FIRE_X, FIRE_Y);
		assertEquals(0, menu().menuState);
		game.tap(RSOFT_X, RSOFT_Y);
		assertTrue(playing());
	}

	@Test
	public void theBagEquipsUsesAndSells() {
		GameRun game = newGame();
		// Adds one item made by getNewItemInfo(1, 1, 1) for the bag to equip. After three FIREs,
		// heroEquip[1][1] reads 1 and one item of kind 1 is still counted in the bag.
		HeroControl.getInstance().addItem(Item.getNewItemInfo(1, 1, 1));
		openTab(game, 1);
		game.tap(FIRE_X, FIRE_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.tap(FIRE_X, FIRE_Y);
		assertEquals(1, HeroControl.heroEquip[1][1]);
		assertEquals(1, HeroControl.getInstance().getItemNum(1, 0));
		game.tap(FIRE_X, FIRE_Y);
		// LEFT and four DOWNs reach the kind-5 goods, of which the new game holds three.
		game.tap(LEFT_X, LEFT_Y);
		for (int i = 0; i < 4; i++) {
			game.tap(DOWN_X, DOWN_Y);
		}
		game.tap(FIRE_X, FIRE_Y);
		game.tap(FIRE_X, FIRE_Y);
		int max = HeroControl.hero.getInfo((byte) 5);
		// Setting HP to half the maximum from getInfo(5) leaves room for the heal
		// ITEM_LIST[5][0][7] to be added in full; the count drops from 3 to 2.
		HeroControl.hero.hp = max / 2;
		game.tap(FIRE_X, FIRE_Y);
		assertEquals(max / 2 + Item.ITEM_LIST[5][0][7], HeroControl.hero.hp);
		assertEquals(2, HeroControl.getInstance().getItemNum(5, 0));
		game.tap(FIRE_X, FIRE_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.tap(DOWN_X, DOWN_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.tap(RIGHT_X, RIGHT_Y);
		game.tap(FIRE_X, FIRE_Y);
		// Selling the two remaining units pays ITEM_LIST[5][0][2] times 5 each on top of the
		// untouched 1000, and empties the kind.
		assertEquals(1000 + 2 * Item.ITEM_LIST[5][0][2] * 5, HeroControl.money);
		assertEquals(0, HeroControl.getInstance().getItemNum(5, 0));
	}

	@Test
	public void skillsUpgradeForMoneyAndSayWhenMoneyIsShort() {
		GameRun game = newGame();
		openTab(game, 2);
		// The cost is the current level times heroSkillList[0][7]; at the starting level 1 it is
		// just that value. The second FIRE charges it and the third raises the level to 2.
		int cost = HeroControl.heroSkillLv[0] * World.heroSkillList[0][7];
		game.tap(FIRE_X, FIRE_Y);
		game.tap(FIRE_X, FIRE_Y);
		assertEquals(1000 - cost, HeroControl.money);
		game.tap(FIRE_X, FIRE_Y);
		assertEquals(2, HeroControl.heroSkillLv[0]);
		// With money at 0, the same two taps open a dialog instead, and the level stays 2.
		HeroControl.money = 0;
		game.tap(FIRE_X, FIRE_Y);
		game.tap(FIRE_X, FIRE_Y);
		assertTrue(Play.isDrawDialog);
		assertEquals(2, HeroControl.heroSkillLv[0]);
	}

	@Test
	public void theShopTabSellsGoodsForMoney() {
		GameRun game = newGame();
		openTab(game, 4);
		// Each unit costs ITEM_LIST[5][0][2] times 20. RIGHT makes it two units, so money falls by
		// 2 × price and the count rises from the starting 3 to 5.
		int price = Item.ITEM_LIST[5][0][2] * 20;
		game.tap(FIRE_X, FIRE_Y);
		game.tap(RIGHT_X, RIGHT_Y);
		game.tap(FIRE_X, FIRE_Y);
		assertEquals(1000 - 2 * price, HeroControl.money);
		assertEquals(5, HeroControl.getInstance().getItemNum(5, 0));
	}

	@Test
	public void aSaveIsContinuedAfterAFreshStartAndItsSlotCanBeCleared() {
		GameRun game = newGame();
		// Distinct values for money, level and taskInfo[1] are saved to slot 0 by DOWN and two
		// FIREs in the system menu. Afterwards rmsLoaderInfo[0][0] reads 1.
		HeroControl.money = 1234;
		HeroControl.lv = 3;
		World.taskInfo[1] = 1;
		game.tap(RSOFT_X, RSOFT_Y);
		assertEquals(Play.STATE_RIGHTSOFT_MENU, Play.playState);
		game.tap(DOWN_X, DOWN_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.tap(FIRE_X, FIRE_Y);
		assertTrue(Play.isDrawDialog);
		assertEquals(1, World.rmsLoaderInfo[0][0]);

		game = toMenu(false);
		// The fields are reset after toMenu, so the asserted values can only come back from the
		// save and not from statics left in the same JVM.
		HeroControl.money = 0;
		HeroControl.lv = 1;
		World.taskInfo[1] = 0;
		game.tap(320, START_Y);
		game.tap(320, SLOT0_Y);
		assertEquals(1, Menu.getInstance().menuState1);
		// game is reassigned in this test, so the lambda needs this effectively final copy.
		GameRun run = game;
		game.tap(FIRE_X, FIRE_Y);
		game.waitFor(() -> run.screen() == Play.getInstance() && playing(), 15000);
		assertEquals(1234, HeroControl.money);
		assertEquals(3, HeroControl.lv);
		assertEquals(1, World.taskInfo[1]);
		// Continuing puts the hero back at x 160.
		assertEquals(160, HeroControl.hero.px);

		game = toMenu(false);
		game.tap(320, START_Y);
		game.tap(320, SLOT0_Y);
		// DOWN and FIRE on the chosen slot give menuState1 2. A further FIRE sets the slot's entry
		// back to 0 and returns menuState1 to 0.
		game.tap(DOWN_X, DOWN_Y);
		game.tap(FIRE_X, FIRE_Y);
		assertEquals(2, Menu.getInstance().menuState1);
		game.tap(FIRE_X, FIRE_Y);
		assertEquals(0, World.rmsLoaderInfo[0][0]);
		assertEquals(0, Menu.getInstance().menuState1);
	}

	@Test
	public void theSystemMenuExitsToTheMainMenu() {
		GameRun game = newGame();
		// Right soft opens the system menu, and UP then two FIREs must bring the main menu screen
		// within 3000 ms.
		game.tap(RSOFT_X, RSOFT_Y);
		game.tap(UP_X, UP_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.waitFor(() -> game.screen() == Menu.getInstance(), 3000);
	}
}

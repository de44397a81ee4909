/*
 * Tests the purchase shop end to end: a test opens an offer, waits for the game to start the
 * billing activity, has it return a chosen result code, and checks what the game grants and saves.
 * Offers are reached either through the system menu, with choose() stepping to an entry of
 * Sms.smsArrayShop, or from game events such as too little money, death or the elder's story.
 * Results are read from Sms.menuState, HeroControl's money, level and skill points, and the smsRms
 * and rmsLoaderInfo arrays. One test restarts the game to check that permanent purchases are
 * reloaded from storage.
 */
package cn.teldafen.nt;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static cn.teldafen.nt.GameRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The purchase shop through the billing stand-in: it answers unpaid; paid and cancelled answers
 * come only from these tests' own calls.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {

	/**
	 * Sms is a singleton; this reads the same instance the game thread uses.
	 */
	private static Sms sms() {
		return Sms.getInstance();
	}

	/** System menu, purchase shop, down to the item at index, confirm: the billing screen starts. */
	private static void choose(GameRun game, int index) {
		// Already in the right-soft menu after a confirmed purchase, so only the first visit opens
		// it and enters the shop.
		if (Play.playState != Play.STATE_RIGHTSOFT_MENU) {
			game.tap(RSOFT_X, RSOFT_Y);
			game.tap(FIRE_X, FIRE_Y);
		}
		// Compares by identity against the shop table, moving down one entry per tap until the
		// requested item is current.
		while (sms().getCurSmsInfo() != Sms.smsArrayShop[index]) {
			game.tap(DOWN_X, DOWN_Y);
		}
		game.tap(FIRE_X, FIRE_Y);
	}

	/**
	 * Code 2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0); the game closes the shop without
	 * granting or recording anything. Pausing while the billing screen is up must not pause the
	 * game.
	 */
	@Test
	public void theListStartsBillingAndTheGameDoesNotPauseMeanwhile() {
		GameRun game = newGame();
		choose(game, 1);
		assertEquals(Sms.smsExpx2, sms().getCurSmsInfo());
		assertTrue(Sms.isSendMessage);
		game.controller.pause();
		assertFalse(GameMain.isPauseGame);
		game.controller.resume();
		game.answerBilling(2);
		assertEquals(0, sms().menuState);
		assertFalse(Sms.isSendMessage);
		assertEquals(0, Sms.smsRms[Sms.smsExpx2]);
	}

	/**
	 * A cancelled answer leads to menuState 4, asking to send again; yes starts billing again.
	 * Money stays at the new game's 1000, no purchase flag is set and slot 0 is not saved.
	 */
	@Test
	public void unpaidAsksToSendAgainAndGrantsNothing() {
		GameRun game = newGame();
		choose(game, 0);
		game.answerBilling(Activity.RESULT_CANCELED);
		assertEquals(4, sms().menuState);
		game.tap(YES_X, YES_Y);
		game.answerBilling(Activity.RESULT_CANCELED);
		assertEquals(4, sms().menuState);
		game.tap(RSOFT_X, RSOFT_Y);
		assertEquals(0, sms().menuState);
		assertEquals(1000, HeroControl.money);
		assertArrayEquals(new byte[11], Sms.smsRms);
		assertEquals(0, World.rmsLoaderInfo[0][0]);
	}

	/**
	 * Item 0 adds 40000 (1000 to 41000) and saves slot 0; item 2 sets level 6 and adds 10000.
	 * Consumables leave their smsRms flag at 0.
	 */
	@Test
	public void paidConsumablesAreGrantedAndSaved() {
		GameRun game = newGame();
		choose(game, 0);
		game.answerBilling(Activity.RESULT_OK);
		assertEquals(3, sms().menuState);
		assertEquals(41000, HeroControl.money);
		assertEquals(1, World.rmsLoaderInfo[0][0]);
		game.tap(FIRE_X, FIRE_Y);
		choose(game, 2);
		game.answerBilling(Activity.RESULT_OK);
		assertEquals(6, HeroControl.lv);
		assertEquals(51000, HeroControl.money);
		assertEquals(0, Sms.smsRms[Sms.smsMoney]);
	}

	/**
	 * Item 4 refills sp to SP_MX; item 3 gives the equipment in smsEquipList[0] for slots 1 to 4.
	 * Buying item 1 again gives menuState 2 instead of billing. After a fresh start, smsRms is
	 * cleared and reloaded, and a negative flag marks a permanent purchase. The extra fire tap
	 * confirms the new game over the now used slot 0. With sp set to exactly skill 0's cost, using
	 * it does not leave sp below that cost.
	 */
	@Test
	public void paidPermanentItemsHoldAfterAFreshStartAndAreNotSoldTwice() {
		GameRun game = newGame();
		HeroControl.sp = 0;
		choose(game, 4);
		game.answerBilling(Activity.RESULT_OK);
		assertEquals(HeroControl.SP_MX, HeroControl.sp);
		assertEquals(11000, HeroControl.money);
		game.tap(FIRE_X, FIRE_Y);
		choose(game, 1);
		game.answerBilling(Activity.RESULT_OK);
		assertEquals(21000, HeroControl.money);
		game.tap(FIRE_X, FIRE_Y);
		choose(game, 3);
		game.answerBilling(Activity.RESULT_OK);
		assertEquals(7, sms().menuState);
		game.tap(FIRE_X, FIRE_Y);
		for (int slot = 1; slot <= 4; slot++) {
			assertEquals(Item.smsEquipList[0][slot - 1][1], HeroControl.heroEquip[slot][1]);
		}
		game.tap(FIRE_X, FIRE_Y);
		choose(game, 1);
		assertEquals(2, sms().menuState);

		GameRun fresh = toMenu(false);
		Sms.smsRms = new byte[11];
		World.loadRMS_sms();
		assertTrue(Sms.smsRms[Sms.smsExpx2] < 0);
		assertTrue(Sms.isPaySkill());
		fresh.tap(320, START_Y);
		fresh.tap(320, SLOT0_Y);
		fresh.tap(FIRE_X, FIRE_Y);
		fresh.waitFor(GameRun::playing, 15000);
		HeroControl.sp = World.heroSkillList[0][4];
		fresh.tap(NUM1_X, NUM1_Y);
		assertTrue(HeroControl.shortcutInfo[0][2] > 0);
		assertTrue(HeroControl.sp >= World.heroSkillList[0][4]);
	}

	/**
	 * With no money the dialog offers the money pack instead; a cancel returns to the pause menu
	 * with money still 0.
	 */
	@Test
	public void tooLittleMoneyOffersTheMoneyPackAndUnpaidReturns() {
		GameRun game = newGame();
		HeroControl.money = 0;
		game.tap(LSOFT_X, LSOFT_Y);
		game.tap(LEFT_X, LEFT_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.tap(FIRE_X, FIRE_Y);
		game.tap(FIRE_X, FIRE_Y);
		assertTrue(Play.isDrawDialog);
		game.tap(FIRE_X, FIRE_Y);
		assertTrue(Play.isSmsShop);
		assertEquals(Sms.smsMoney, sms().getCurSmsInfo());
		game.answerBilling(Activity.RESULT_CANCELED);
		game.tap(RSOFT_X, RSOFT_Y);
		assertFalse(Play.isSmsShop);
		assertEquals(Play.STATE_PAUSE_MENU, Play.playState);
		assertEquals(0, HeroControl.money);
	}

	/**
	 * A negative smsScene flag counts as the story bought, the same marking the reload check above
	 * relies on. Removing every item of kind 5,0 and leaving hp at 1 makes death reach the relive
	 * offer; paying restores hp, keeps level 4 and sets a buff.
	 */
	@Test
	public void withTheStoryBoughtDeathOffersARelive() {
		GameRun game = FightTest.toTheEnemy();
		Sms.smsRms[Sms.smsScene] = -100;
		HeroControl.getInstance().deleteNormalItem(5, 0, HeroControl.getInstance().getItemNum(5, 0));
		HeroControl.hero.hp = 1;
		FightTest.fightUntil(game, false, () -> Play.isSmsShop, 30000);
		assertEquals(Sms.smsRelive, sms().getCurSmsInfo());
		game.answerBilling(Activity.RESULT_OK);
		game.tap(FIRE_X, FIRE_Y);
		game.waitFor(GameRun::playing, 3000);
		assertEquals(4, HeroControl.lv);
		assertTrue(HeroControl.hero.hp > 0);
		assertTrue(HeroControl.hero.buffState[0][0] > 0);
	}

	/**
	 * Setting taskInfo[1] to -1 puts the story offer in the elder's talk; taskInfo[103] becomes 1
	 * only after a paid answer.
	 */
	@Test
	public void theElderOffersTheStoryAndItsFlagFollowsTheAnswer() {
		GameRun game = newGame();
		World.taskInfo[1] = -1;
		WorldTest.talkToTheElder(game);
		game.tapUntil(FIRE_X, FIRE_Y, () -> Play.isSmsShop);
		game.answerBilling(Activity.RESULT_CANCELED);
		game.tap(RSOFT_X, RSOFT_Y);
		game.tapUntil(FIRE_X, FIRE_Y, GameRun::playing);
		assertEquals(0, World.taskInfo[103]);
		game.tapUntil(FIRE_X, FIRE_Y, () -> Play.isSmsShop);
		game.answerBilling(Activity.RESULT_OK);
		game.tapUntil(FIRE_X, FIRE_Y, GameRun::playing);
		assertEquals(1, World.taskInfo[103]);
		assertTrue(Sms.isPaySmsScene());
	}
}

/*
 * Drives a new game through taps and held keys, then checks fighting by reading private Play state
 * (hitNum, hurtNum, the messageInfo ring) and hero and enemy fields. toTheEnemy sets task flag
 * 102, goes through the east door into scene 1 and walks to the enemy. fightUntil then keeps that
 * enemy in reach while the hero fires or waits. Other tests cover skill shortcuts, medicine, the
 * boxes of scene 0 and game over.
 */
package cn.teldafen.nt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static cn.teldafen.nt.GameRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Fighting in the field of scene 1, skills and medicine, the boxes of scene 0, death. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FightTest {

	/**
	 * Returns null once no enemy-type sprite is left in Play.fightSprite[0..fightSprite_len); the
	 * removal test waits for that.
	 */
	private static S_FightSprite enemy() {
		for (int i = 0; i < Play.fightSprite_len; i++) {
			if (Play.fightSprite[i].spriteType == S_MySprite.T_ENEMY) {
				return Play.fightSprite[i];
			}
		}
		return null;
	}

	private static int hitNum() {
		return (Integer) get(Play.class, Play.getInstance(), "hitNum");
	}

	/** The message the ticker got last. */
	private static short[] lastMessage() {
		short[][] ring = (short[][]) get(Play.class, Play.getInstance(), "messageInfo");
		int end = ((Number) get(Play.class, Play.getInstance(), "messageIndex_end")).intValue();
		// The newest entry is the slot just before messageIndex_end, wrapped: with 8 rows and end
		// 0 it reads row 7.
		return ring[(end + ring.length - 1) % ring.length];
	}

	private static int potions(int index) {
		return HeroControl.getInstance().getItemNum(5, index);
	}

	/** A new game through the east door into the field, then up to the enemy. */
	static GameRun toTheEnemy() {
		GameRun game = newGame();
		World.taskInfo[102] = 1;
		WorldTest.throughTheEastDoor(game, 1);
		// Moves up first, until the hero is level with or above the enemy, then right until it is
		// less than 40 px away.
		game.holdUntil(UP_X, UP_Y, () -> hero().py <= enemy().py, 3000);
		game.holdUntil(RIGHT_X, RIGHT_Y, () -> enemy().px - hero().px < 40, 10000);
		return game;
	}

	/** Keeps the enemy, which wanders, in front of the hero (attacking it, or not) until done holds. */
	static void fightUntil(GameRun game, boolean attack, java.util.function.BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			S_FightSprite enemy = enemy();
			int dx = enemy.px - hero().px, dy = enemy.py - hero().py;
			// Rows come first: beyond 10 px of dy the hero walks until within 6. Then columns:
			// beyond 36 px, or facing away (direction 2 when the enemy is left, 3 when right), it
			// walks until within 30.
			if (Math.abs(dy) > 10) {
				game.holdUntil(UP_X, dy < 0 ? UP_Y : DOWN_Y, () -> Math.abs(enemy.py - hero().py) <= 6, 400);
			} else if (Math.abs(dx) > 36 || hero().direction != (dx < 0 ? 2 : 3)) {
				game.holdUntil(dx < 0 ? LEFT_X : RIGHT_X, RIGHT_Y, () -> Math.abs(enemy.px - hero().px) <= 30, 300);
			} else if (attack) {
				// Fire is held for at most 500 ms, so the loop re-aims between volleys while the
				// enemy wanders.
				game.holdUntil(FIRE_X, FIRE_Y, done, 500);
			} else {
				idle(300);
			}
		}
		// A timeout leaves the loop with done still false and fails here.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void hitsLowerTheEnemysHpShowNumbersAndTheComboGivesSp() {
		GameRun game = toTheEnemy();
		HeroControl.sp = 0;
		S_FightSprite enemy = enemy();
		// This large hp keeps the enemy alive through the three-hit combo.
		enemy.hp = 100000;
		fightUntil(game, true, () -> hitNum() >= 3, 30000);
		assertTrue(enemy.hp < 100000);
		int[][] numbers = (int[][]) get(Play.class, Play.getInstance(), "hurtNum");
		assertTrue(numbers[0][2] > 0);
		int n = hitNum(), sp = HeroControl.sp;
		// sp is sampled before each step until the combo counter falls to 0, so the loop ends
		// holding the value from before the final step. For n = 3 the check needs a gain of at
		// least 2.
		while (hitNum() > 0) {
			sp = HeroControl.sp;
			idle(5);
		}
		assertTrue(HeroControl.sp - sp >= n * 2 / 3);
	}

	@Test
	public void theEnemyHurtsTheHeroAndItsDefeatGivesExpLevelAndDrop() {
		GameRun game = toTheEnemy();
		S_FightSprite enemy = enemy();
		// Stat 7 is table column 8 scaled by level: a base of 100 at lv 3 gives 120.
		assertEquals(Tools.getCurState(World.enemyList[enemy.spriteId][8], enemy.lv), enemy.getInfo((byte) 7));
		int max = hero().getInfo((byte) 5);
		fightUntil(game, false, () -> hero().hp < max, 20000);
		// With exp one short of the maximum, the kill raises the hero to level 2. That refills hp
		// to stat 5, the drop adds two of medicine 0, and the last message is of kind 4.
		HeroControl.exp = HeroControl.getExpMax() - 1;
		int before = potions(0);
		fightUntil(game, true, () -> enemy().isHide, 30000);
		game.waitFor(() -> HeroControl.lv == 2, 6000);
		assertEquals(hero().getInfo((byte) 5), hero().hp);
		assertEquals(before + 2, potions(0));
		assertEquals(4, lastMessage()[0]);
	}

	@Test
	public void anEnemyWhoseDeathRemovesItLeavesTheFieldWhilePlayGoesOn() {
		GameRun game = toTheEnemy();
		S_FightSprite enemy = enemy();
		byte[][] ai = ((S_Enemy) enemy).getAIarray();
		int dying = 0;
		// Finds the AI row {23, 9}, then the first s_setVisible row after it. That row becomes
		// s_remove, so death takes the enemy off the field.
		while (ai[dying][0] != 23 || ai[dying][1] != 9) {
			dying++;
		}
		while (ai[dying][0] != AI_Script.s_setVisible) {
			dying++;
		}
		ai[dying][0] = AI_Script.s_remove;
		enemy.hp = 1;
		fightUntil(game, true, () -> enemy.hp <= 0, 30000);
		game.waitFor(() -> enemy() == null, 5000);
		int steps = GameMain.timeCount;
		idle(1000);
		// timeCount rising by more than 5 in a second shows the game loop still runs, with only
		// the hero left.
		assertTrue(GameMain.timeCount > steps + 5);
		assertEquals(1, Play.fightSprite_len);
		assertTrue(playing());
	}

	@Test
	public void skillShortcutsCostSpAndCoolDownAndMedicineHeals() {
		GameRun game = newGame();
		HeroControl.sp = 10;
		game.tap(NUM1_X, NUM1_Y);
		// With too little sp, the tap adds the one-element message {0}.
		assertArrayEquals(new short[1], lastMessage());
		HeroControl.sp = HeroControl.SP_MX;
		game.tap(NUM1_X, NUM1_Y);
		// Checks the cost of World.heroSkillList[0][4], within 2.
		assertEquals(HeroControl.SP_MX - World.heroSkillList[0][4], HeroControl.sp, 2);
		game.waitFor(() -> HeroControl.controlState == HeroControl.STATE_PLAYER, 6000);
		// A tap once the skill has ended, still inside its cool-down, adds a message of kind 1.
		game.tap(NUM1_X, NUM1_Y);
		assertEquals(1, lastMessage()[0]);
		int max = hero().getInfo((byte) 5);
		hero().hp = max / 2;
		game.tap(NUM3_X, NUM3_Y);
		assertEquals(max / 2 + Item.ITEM_LIST[5][0][7], hero().hp);
		assertEquals(2, potions(0));
	}

	@Test
	public void theSkillsBulletFliesToTheEnemyAndHurtsIt() {
		GameRun game = newGame();
		World.taskInfo[102] = 1;
		WorldTest.throughTheEastDoor(game, 1);
		S_FightSprite enemy = enemy();
		game.holdUntil(RIGHT_X, RIGHT_Y, () -> enemy.px - hero().px < 200, 6000);
		int max = enemy.getInfo((byte) 5);
		enemy.hp = max;
		game.tap(NUM1_X, NUM1_Y);
		game.waitFor(() -> S_BulletManager.getInstance().len > 0, 4000);
		game.waitFor(() -> enemy.hp < max, 6000);
	}

	@Test
	public void belowThirtyPercentTheWeakestMedicineIsUsedOrItsLackToldOnce() {
		GameRun game = newGame();
		// After this add the hero holds medicine 1, and the fall below 30 percent must still pick
		// index 0.
		HeroControl.getInstance().addItem(Item.getNewItemInfo(5, 1, 1));
		int max = hero().getInfo((byte) 5);
		hero().hp = max / 5;
		game.waitFor(() -> hero().hp > max / 5, 6000);
		assertEquals(max / 5 + Item.ITEM_LIST[5][0][7], hero().hp);
		assertEquals(2, potions(0));
		assertEquals(1, potions(1));
		assertEquals(2, lastMessage()[0]);
	}

	/** Walks above the box at x and down against it. */
	private static void toTheBox(GameRun game, int x) {
		game.holdUntil(UP_X, UP_Y, () -> hero().py <= 180, 6000);
		game.holdUntil(x > hero().px ? RIGHT_X : LEFT_X, RIGHT_Y, () -> Math.abs(hero().px - x) < 6, 8000);
		// Stops once the hero's checkSprite is the box at px x.
		game.holdUntil(DOWN_X, DOWN_Y, () -> hero().checkSprite != null && hero().checkSprite.px == x, 4000);
	}

	@Test
	public void boxesOpenByFireOnTouchOrForMoney() {
		GameRun game = newGame();
		World.taskInfo[102] = 1;
		// Walking down opens box 1; money must read 1050 afterwards.
		game.holdUntil(DOWN_X, DOWN_Y, () -> World.isBoxOpen[1], 6000);
		assertEquals(1050, HeroControl.money);
		toTheBox(game, 320);
		assertTrue(game.holdUntil(FIRE_X, FIRE_Y, () -> World.isBoxOpen[0], 2000));
		assertEquals(1, HeroControl.getInstance().getItemNum(1, 1));
		toTheBox(game, 560);
		game.tapUntil(FIRE_X, FIRE_Y, () -> Play.playState == Play.STATE_PAUSE);
		// DOWN then FIRE in the pause menu declines, so the dialog shows and money stays
		// unchanged.
		game.tap(DOWN_X, DOWN_Y);
		game.tap(FIRE_X, FIRE_Y);
		assertTrue(Play.isDrawDialog);
		game.tapUntil(FIRE_X, FIRE_Y, GameRun::playing);
		assertEquals(1050, HeroControl.money);
		HeroControl.money = 100;
		// With only 100 money the offer fails: the dialog shows and box 2 stays shut.
		game.tapUntil(FIRE_X, FIRE_Y, () -> Play.playState == Play.STATE_PAUSE);
		game.tap(FIRE_X, FIRE_Y);
		assertTrue(Play.isDrawDialog);
		assertEquals(100, HeroControl.money);
		assertFalse(World.isBoxOpen[2]);
		HeroControl.money = 1050;
		game.tapUntil(FIRE_X, FIRE_Y, GameRun::playing);
		game.tapUntil(FIRE_X, FIRE_Y, () -> Play.playState == Play.STATE_PAUSE);
		game.tap(FIRE_X, FIRE_Y);
		assertTrue(World.isBoxOpen[2]);
		// At 1050 the box opens for 600 and adds one of medicine 1.
		assertEquals(1050 - 600, HeroControl.money);
		assertEquals(2, potions(1));
	}

	@Test
	public void deathEndsInGameOverAndTheSceneStartsAgain() {
		GameRun game = toTheEnemy();
		// Deleting every medicine 0 keeps automatic healing from saving the hero.
		HeroControl.getInstance().deleteNormalItem(5, 0, potions(0));
		hero().hp = 1;
		fightUntil(game, false, () -> Play.playState == Play.STATE_GAME_OVER, 30000);
		assertTrue(Play.isDrawDialog);
		game.tapUntil(FIRE_X, FIRE_Y, GameRun::playing);
		// Game over restarts scene 1 with the hero at (64, 160) and full hp.
		assertEquals(1, World.worldIndex);
		assertEquals(64, hero().px);
		assertEquals(160, hero().py);
		assertEquals(hero().getInfo((byte) 5), hero().hp);
	}
}

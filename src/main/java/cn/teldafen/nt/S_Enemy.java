/*
 * Configures and runs an enemy or boss sprite. setState takes spawn parameters and fills level and
 * stats from World.enemyList through getInfo. It then sets full hp and hands control to an
 * AI_Script created once per instance. update drives that script each tick while the enemy is
 * active, and paint adds an hp bar for ordinary enemies or feeds the boss bar in Play.
 */
package cn.teldafen.nt;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class S_Enemy extends S_FightSprite {

	private AI_Script aiScript;

	private byte ai_id;

	// 掉落物品
	public int priseId;

	// ExpTimes经验倍率
	public short expTimes;

	// 初始位置
	public int resetX, resetY;

	public S_Enemy(Image pImage, byte[][] pM, byte[][][] pF, byte[][] pA,
			short[][] pC) {
		super(pImage, pM, pF, pA, pC);
	}

	public void setState(byte[] params) {
		team = TEAM_ENEMY;
		// The current position becomes the reset point, so px and py must be set before this call.
		resetX = this.px;
		resetY = this.py;
		ai_id = params[12];
		priseId = params[13];
		getInfo();
		hp = getInfo((byte) 5);

		switch (spriteType) {

		case T_BOSS:
			// Bosses start at state 0, which update skips until setBossState changes it; other
			// types start at 1.
			state = 0;
			break;
		default:
			state = 1;
			break;
		}
		// The script is created only on the first call; later calls reuse it even if params[12]
		// changed, then rerun it.
		if (aiScript == null) {
			aiScript = new AI_Script(this, ai_id);
		}
		aiScript.run();
	}

	public void getInfo() {
		lv = World.enemyList[spriteId][0];
		// A value of -1 follows the hero's level, clamped to the World range; hero level 30 with
		// enemyMaxLv 25 gives 25.
		if (lv == -1) {
			lv = HeroControl.lv;

			// 怪物等级设置
			if (lv > World.enemyMaxLv) {
				lv = World.enemyMaxLv;
			} else if (lv < World.enemyMinLv) {
				lv = World.enemyMinLv;
			}
		}
		expTimes = World.enemyList[spriteId][1];
		statusInfo[1] = World.enemyList[spriteId][2];
		statusInfo[2] = World.enemyList[spriteId][3];
		statusInfo[3] = World.enemyList[spriteId][4];
		statusInfo[4] = World.enemyList[spriteId][5];
		// Columns 6 to 9 and 14 are scaled by level through Tools.getCurState, the others are
		// copied as is, and column 10 is not read.
		statusInfo[5] = Tools.getCurState(
				World.enemyList[spriteId][6], lv);
		statusInfo[6] = Tools.getCurState(
				World.enemyList[spriteId][7], lv);
		statusInfo[7] = Tools.getCurState(
				World.enemyList[spriteId][8], lv);
		statusInfo[8] = Tools.getCurState(
				World.enemyList[spriteId][9], lv);
		statusInfo[9] = World.enemyList[spriteId][11];
		statusInfo[10] = World.enemyList[spriteId][12];
		statusInfo[11] = World.enemyList[spriteId][13];
		statusInfo[12] = Tools.getCurState(
				World.enemyList[spriteId][14], lv);
		statusInfo[13] = World.enemyList[spriteId][15];
		statusInfo[14] = World.enemyList[spriteId][16];
	}

	public byte[][] getAIarray() {
		return aiScript.getScriptArray();
	}

	public void loadAIscript(byte ai_id, byte[][] scriptArray) {
		this.ai_id = ai_id;
		aiScript = new AI_Script(this, scriptArray);
	}

	public byte getAIid() {
		return ai_id;
	}

	public void update() {

		if (state == 1) {
			// While the faint buff counter is nonzero the AI pauses, but buffUpdate still runs.
			if (buffState[Data.BUFF_FAINT][0] == 0) {

				aiScript.update();
			}
			buffUpdate();
		}
	}

	public void paint(Graphics gra) {
		super.paint(gra);
		if (hp > 0) {
			switch (spriteType) {
			case T_ENEMY:
				Draw.drawHpBar(gra, hp, getInfo((byte) 5),
						px, py);
				break;
			case T_BOSS:
				// Boss hp goes to Play's boss bar only in state 1 and in the scene state.
				if (state == 1 && Play.playState == Play.STATE_SCENE) {
					Play.getInstance().setDrawBossBlood(hp,
							getInfo((byte) 5));
				}
				break;

			}
		}
	}

	public int getActionId(int actionId) {
		if (actionId < 0)
			return actionId;
		// Each action uses two entries, so actionId 3 reads columns 6 and 7; negative ids pass
		// through unchanged.
		return getActionId(World.enemyActionInfo[spriteId][actionId << 1],
				World.enemyActionInfo[spriteId][(actionId << 1) + 1]);
	}

	public void initAI() {
		aiScript.AI_stateChange(AI_INIT);
	}

	public void setBossState(int state) {
		this.state = (byte) state;
	}

	public boolean checkRunscript() {
		return aiScript.getRunScript();
	}

	/**
	 * Afterwards aiScript is null, so update, die and the AI getters need setState or loadAIscript
	 * first.
	 */
	public void freeMass() {
		statusInfo = null;
		aiScript.free();
		aiScript = null;
	}

	public void die() {
		if (checkRunscript()) {

			initAI();
		}
	}
}

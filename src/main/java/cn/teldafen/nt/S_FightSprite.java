/*
 * Gives the game's fighting sprites their shared combat and movement logic: hit points, timed
 * buffs and base stats, plus walking through the tile map with collision pushback. Damage and
 * healing go through addHp, which clamps hp between zero and the buffed stat at index 5, then
 * calls die when hp reaches exactly zero. buffUpdate must run once per tick to count buff timers
 * down and apply burn damage. Stats are read through getInfo(byte), which passes the raw
 * statusInfo value through addBuffEffect. walk moves in steps of at most one tile, pushes the
 * sprite back out of blocking tiles, buildings, boxes and NPCs, and for type 1 tries to sidestep
 * around the obstacle.
 */
package cn.teldafen.nt;

import javax.microedition.lcdui.Image;

public abstract class S_FightSprite extends S_MySprite {
	public static final byte AI_INIT = 0;
	public static final byte TEAM_HERO = 1;
	public static final byte TEAM_ENEMY = 2;
	/**
	 * Teams are bit masks tested by checkHostile, so 7 shares a bit with both 1 and 2 and is
	 * hostile to neither.
	 */
	public static final byte TEAM_NEUTRAL = 7;

	private static final short cHeight = 6;
	private static final short cWidth = 6;

	public int fightSpriteId;
	public byte state = 0;
	public byte team;
	public S_MySprite colliSprite;

	public int hp = 50000;
	public int lv;
	/**
	 * Indexed by buff id: [0] is the remaining ticks and [1] is the effect value.
	 */
	public short[][] buffState = new short[24][2];
	/**
	 * Raw stats indexed 0 to 17; addHp uses index 5, after buffs, as the hp ceiling.
	 */
	public int[] statusInfo = new int[14 + 4];
	private boolean isWalkRound = false;
	private short walkRoundRange = 20;
	public int speed = 4;

	public S_FightSprite() {
		isFightSprite = true;
	}

	public S_FightSprite(Image image, byte[][] modules, byte[][][] frames,
			byte[][] actions, short[][] collides) {
		super(image, modules, frames, actions, collides);
		isFightSprite = true;
	}

	/**
	 * Hostile only when the masks share no bit. Hero 1 against enemy 2 gives 0, so they are
	 * hostile; 7 against either gives a non-zero result.
	 */
	public static final boolean checkHostile(byte team2, byte team3) {
		return (team2 & team3) == 0;
	}

	public abstract void initAI();

	public abstract void getInfo();

	/**
	 * Example: raw value 200 at index 5 with an active BUFF_HP_MX of 150 returns 150 * 200 / 100 =
	 * 300.
	 */
	public int getInfo(byte infoIndex) {
		return addBuffEffect(infoIndex, statusInfo[infoIndex]);
	}

	/**
	 * When a hero loses hp, Play.hurtFrameCount is set to 2.
	 */
	public void addHp(int hpPoint) {
		switch (spriteType) {
		case T_HERO:
			if (hpPoint < 0)
				Play.hurtFrameCount = 2;
			break;
		}
		this.hp += hpPoint;
		if (this.hp < 0)
			this.hp = 0;
		// The ceiling is read after buffs, so when an hp-max buff runs out, hp is only trimmed at
		// the next addHp call.
		if (this.hp > getInfo((byte) 5))
			this.hp = getInfo((byte) 5);
		// Runs on healing as well; die fires only when hp is exactly zero.
		checkDie();
	}

	/**
	 * Each elemental effect maps to a fixed number (fire 14, thunder 15, ice 13, wind 16). The
	 * Tools.getRandom(0, 99) roll is compared with that number; any other id compares with 0.
	 */
	public boolean isAntiBuff(int buffId) {
		byte proId = 0;
		switch (buffId) {
		case Data.BUFF_EFFECT_FIRE:
			proId = 14;
			break;
		case Data.BUFF_EFFECT_THUNDER:
			proId = 15;
			break;
		case Data.BUFF_EFFECT_ICE:
			proId = 13;
			break;
		case Data.BUFF_EFFECT_WIND:
			proId = 16;
			break;
		}
		return Tools.getRandom(0, 99) < proId;
	}

	public void setBuff(int buffId, int buffArg, int time) {
		switch (buffId) {
		case Data.BUFF_EFFECT_FIRE:
		case Data.BUFF_EFFECT_THUNDER:
		case Data.BUFF_EFFECT_ICE:
		case Data.BUFF_EFFECT_WIND:
			// Elemental effects are dropped under magic immunity or when the resist roll succeeds.
			if (checkMagicImmune() || isAntiBuff(buffId))
				return;
		}
		switch (buffId) {
		case Data.BUFF_FAINT:
			// A faint never shortens a longer faint already running, and magic immunity blocks it.
			if (checkMagicImmune() || getBuffTime(buffId) >= time) {
				return;
			}
			break;
		// Ice freezes the sprite. It switches to the stay action, attaches effect bullet 4 for the
		// duration, applies a faint of the same length (which goes through the faint checks) and
		// resets the AI.
		case Data.BUFF_EFFECT_ICE:
			setActionByActionId(ACTION_STAY);
			S_BulletManager.getInstance().addEffectBullet(this, 4, time);
			setBuff(Data.BUFF_FAINT, buffArg, time);
			initAI();
			break;
		}
		// Overwrites any timer and value already stored for this id, so a weaker or shorter buff
		// can replace a stronger one.
		buffState[buffId][0] = (short) time;
		buffState[buffId][1] = (short) buffArg;
	}

	/**
	 * Call once per game tick.
	 */
	public void buffUpdate() {
		for (int i = 0; i < buffState.length; i++) {
			if (buffState[i][0] > 0) {
				buffState[i][0]--;
				// The value is zeroed when the timer runs out, so the additive cases in
				// addBuffEffect that skip the timer check read 0 after expiry.
				if (buffState[i][0] == 0)
					buffState[i][1] = 0;
			}
		}
		// damage over time every 25 ticks
		if (buffState[Data.BUFF_EFFECT_FIRE][0] % 25 == 1)
			if (this.hp > 0) {
				// With a fire timer of 51, the ticks that leave it at 26 and at 1 each show a
				// floating number, with its style chosen by team, and subtract the fire value from
				// hp. A sprite that is already dead has its fire timer zeroed instead.
				Play.getInstance().addHurtNum(10,
						team == TEAM_HERO ? 2 : 0,
						buffState[Data.BUFF_EFFECT_FIRE][1], px, py - 40, 0, -2);
				addHp(-buffState[Data.BUFF_EFFECT_FIRE][1]);
			} else
				buffState[Data.BUFF_EFFECT_FIRE][0] = 0;
	}

	/**
	 * Called by checkDie before die, so a dead sprite keeps no buff.
	 */
	public void cleanBuff() {
		for (int i = 0; i < buffState.length; i++) {
			buffState[i][0] = 0;
			buffState[i][1] = 0;
		}
	}

	/**
	 * Most indexes add the buff value. Indexes 5, 6, 7, 8 and 12 instead treat it as a percentage
	 * of the raw value, and integer division truncates.
	 */
	public int addBuffEffect(int proId, int proNum) {
		switch (proId) {
		// Index 4 falls through into case 0, so it gets both the BUFF_SU value and the BUFF_SP_CR
		// value.
		case 4:
			if (buffState[Data.BUFF_SU][0] > 0)
				proNum += buffState[Data.BUFF_SU][1];
		case 0:
			// Added without a timer check; this relies on buffUpdate zeroing the value when the
			// timer expires.
			proNum += buffState[Data.BUFF_SP_CR][1];
			break;
		case 1:
			if (buffState[Data.BUFF_JOUK][0] > 0)
				proNum += buffState[Data.BUFF_JOUK][1];
			break;
		case 2:
			if (buffState[Data.BUFF_CRIT][0] > 0)
				proNum += buffState[Data.BUFF_CRIT][1];
			break;
		case 3:
			if (buffState[Data.BUFF_ICE][0] > 0)
				proNum += buffState[Data.BUFF_ICE][1];
			break;
		case 5:
			if (buffState[Data.BUFF_HP_MX][0] > 0)
				proNum = buffState[Data.BUFF_HP_MX][1] * proNum / 100;
			break;
		case 6:
			if (buffState[Data.BUFF_STR][0] > 0)
				proNum = buffState[Data.BUFF_STR][1] * proNum / 100;
			break;
		case 7:
			if (buffState[Data.BUFF_SOUL][0] > 0)
				proNum = buffState[Data.BUFF_SOUL][1] * proNum / 100;
			break;
		case 8:
			if (buffState[Data.BUFF_DEF][0] > 0)
				proNum = buffState[Data.BUFF_DEF][1] * proNum / 100;
			break;
		case 9:
			if (buffState[Data.BUFF_FIRE][0] > 0)
				proNum += buffState[Data.BUFF_FIRE][1];
			break;
		case 10:
			if (buffState[Data.BUFF_THUNDER][0] > 0)
				proNum += buffState[Data.BUFF_THUNDER][1];
			break;
		case 11:
			if (buffState[Data.BUFF_WIND][0] > 0)
				proNum += buffState[Data.BUFF_WIND][1];
			break;
		case 12:
			if (buffState[Data.BUFF_AGI][0] > 0)
				proNum = buffState[Data.BUFF_AGI][1] * proNum / 100;
			break;
		case 13:
			if (buffState[Data.BUFF_ANTI_ICE][0] > 0)
				proNum += buffState[Data.BUFF_ANTI_ICE][1];
			break;
		case 14:
			if (buffState[Data.BUFF_ANTI_FIRE][0] > 0)
				proNum += buffState[Data.BUFF_ANTI_FIRE][1];
			break;
		case 15:
			if (buffState[Data.BUFF_ANTI_THUNDER][0] > 0)
				proNum += buffState[Data.BUFF_ANTI_THUNDER][1];
			break;
		case 16:
			if (buffState[Data.BUFF_ANTI_WIND][0] > 0)
				proNum += buffState[Data.BUFF_ANTI_WIND][1];
			break;
		}
		return proNum;
	}

	public abstract void die();

	private void checkDie() {
		if ((getHp()) == 0) {
			cleanBuff();
			die();
		}
	}

	/**
	 * Row layout of World.buffList: [0] is the chance out of 100, [1] the duration, [2] the number
	 * of (id, value) pairs, and the pairs start at index 3. Pair i=1 reads indexes 5 and 6. All
	 * pairs share one roll and one duration.
	 */
	public void setBuffFromBuffList(int buffId) {
		if (Tools.getRandom(0, 99) < World.buffList[buffId][0])
			for (int i = 0; i < World.buffList[buffId][2]; i++) {
				setBuff(World.buffList[buffId][3 + (i << 1)],
						World.buffList[buffId][3 + (i << 1) + 1],
						World.buffList[buffId][1]);
			}
	}

	/**
	 * Only fire values are scaled, by arg percent: value 40 with arg 150 gives 60. Other effects
	 * keep the table value.
	 */
	public void setBuffFromBuffList(int buffId, int arg) {
		if (Tools.getRandom(0, 99) < World.buffList[buffId][0])
			for (int i = 0; i < World.buffList[buffId][2]; i++) {
				switch (World.buffList[buffId][3 + (i << 1)]) {
				case Data.BUFF_EFFECT_FIRE:
					setBuff(World.buffList[buffId][3 + (i << 1)],
							World.buffList[buffId][3 + (i << 1) + 1] * arg
									/ 100,
							World.buffList[buffId][1]);
					break;
				default:
					setBuff(World.buffList[buffId][3 + (i << 1)],
							World.buffList[buffId][3 + (i << 1) + 1],
							World.buffList[buffId][1]);
					break;
				}
			}
	}

	public int getBuffTime(int buffId) {
		return buffState[buffId][0];
	}

	public abstract int getActionId(int actId);

	public boolean checkHurtable() {
		if (!checkVisible())
			return false;
		// A sprite in state 0 (the same value as AI_INIT) or with no hp cannot be hurt.
		if (getHp() <= 0 || state == 0)
			return false;
		return buffState[Data.BUFF_NO_HURT][0] <= 0;
	}

	public boolean checkMagicImmune() {
		return buffState[Data.BUFF_MAGIC_IMMUNE][0] > 0;
	}

	/**
	 * Type 2 hits only the source itself and skips the team check. Type 0 needs the attack box to
	 * overlap, type 1 hits any hostile hurtable sprite, type 3 hits only heroes, and any other
	 * type returns false.
	 */
	public boolean checkHurt(int type, S_FightSprite fs) {
		if (type == 2)
			return this == fs;
		if (!checkHostile(fs.team, team))
			return false;
		if (!checkHurtable())
			return false;
		switch (type) {
		case 0:
			if (beAttackedBySprite(fs))
				return true;
			break;
		case 1:
			return true;
		case 3:
			if (spriteType == T_HERO)
				return true;
			break;
		}
		return false;
	}

	public int getHp() {
		return hp;
	}

	public void setActionByActionId(int actionId) {
		setActionOnce(getActionId(actionId));
	}

	public boolean collideWithSprite(S_MySprite ms) {
		return collidesWithSprite(px, py, ms);
	}

	/**
	 * Compares this sprite's collision box (C_*) with the attacker's attack box (A_*), both offset
	 * by position. The inequalities are strict, so boxes that only touch at an edge do not count.
	 */
	public boolean beAttackedBySprite(S_MySprite ms) {
		return getC(C_TOP) + py < ms.getC(A_BOTTOM) + ms.py
				&& getC(C_BOTTOM) + py > ms.getC(A_TOP) + ms.py
				&& getC(C_LEFT) + px < ms.getC(A_RIGHT) + ms.px
				&& getC(C_RIGHT) + px > ms.getC(A_LEFT) + ms.px;
	}

	/**
	 * For type 1 the flag is reset after each sidestep, so the result is always false. For other
	 * types it is true if any step collided.
	 */
	public boolean walk(int type, byte direction, int speed) {
		// a negative speed walks the opposite way
		if (speed < 0) {
			switch (direction) {
			case D_UP:
				direction = D_DOWN;
				break;
			case D_DOWN:
				direction = D_UP;
				break;
			case D_LEFT:
				direction = D_RIGHT;
				break;
			case D_RIGHT:
				direction = D_LEFT;
				break;
			}
			speed = -speed;
		}
		isWalkRound = false;
		// move in steps of at most one tile, pushing back out of obstacles
		while (speed > 0) {
			int sd;
			if (speed < Map.tileWidth)
				sd = speed;
			else
				sd = Map.tileWidth;
			speed -= sd;
			switch (direction) {
			case D_UP:
				move(0, -sd);
				if (collidesWithMap(px, py)) {
					// Pushes the top edge down to the next tile boundary; adding TILE_HEIGHT keeps
					// the modulo non-negative. With 16-pixel tiles, a top at 37 moves by 16 - 53 %
					// 16 = 11, to 48.
					move(0, Screen.TILE_HEIGHT - (getC(C_TOP) + py + Screen.TILE_HEIGHT) % Screen.TILE_HEIGHT);
					isWalkRound = true;
				}
				if (collidesWithMapItem(px, py)) {
					// Aligns this sprite's top with the bottom of the building, box or NPC that
					// collidesWithMapItem stored.
					move(0, colliSprite.py + colliSprite.getC(C_BOTTOM) - py - getC(C_TOP));
					isWalkRound = true;
				}
				break;
			case D_DOWN:
				move(0, sd);
				if (collidesWithMap(px, py)) {
					// Puts the bottom edge one pixel above the tile boundary. With 16-pixel tiles,
					// a bottom at 37 moves by -5 - 1 = -6, to 31.
					move(0, -(py + getC(C_BOTTOM)) % Screen.TILE_HEIGHT - 1);
					isWalkRound = true;
				}
				if (collidesWithMapItem(px, py)) {
					move(0, colliSprite.py + colliSprite.getC(C_TOP) - py - getC(C_BOTTOM));
					isWalkRound = true;
				}
				break;
			case D_LEFT:
				move(-sd, 0);
				if (collidesWithMap(px, py)) {
					move(Screen.TILE_WIDTH - (px + getC(C_LEFT) + Screen.TILE_WIDTH) % Screen.TILE_WIDTH, 0);
					isWalkRound = true;
				}
				if (collidesWithMapItem(px, py)) {
					move(colliSprite.px + colliSprite.getC(C_RIGHT) - px - getC(C_LEFT), 0);
					isWalkRound = true;
				}
				break;
			case D_RIGHT:
				move(sd, 0);
				if (collidesWithMap(px, py)) {
					move(-(px + getC(C_RIGHT)) % Screen.TILE_WIDTH - 1, 0);
					isWalkRound = true;
				}
				if (collidesWithMapItem(px, py)) {
					move(colliSprite.px + colliSprite.getC(C_LEFT) - px - getC(C_RIGHT), 0);
					isWalkRound = true;
				}
				break;
			}
			// Clearing the flag after the sidestep lets the remaining steps go on.
			switch (type) {
			case 1:
				if (isWalkRound) {
					walkRound();
					isWalkRound = false;
				}
				break;
			}
		}
		return isWalkRound;
	}

	public void walk() {
		// Uses the sprite's current direction and speed fields.
		walk(1, direction, speed);
	}

	public boolean collidesWithMap(int x, int y) {
		// Addition binds tighter than the shift, so each edge is turned into a tile index. Every
		// tile the box covers is then checked.
		int sc = getC(C_LEFT) + x >> Screen.TILE_BITS;
		int ec = getC(C_RIGHT) + x >> Screen.TILE_BITS;
		int sr = getC(C_TOP) + y >> Screen.TILE_BITS;
		int er = getC(C_BOTTOM) + y >> Screen.TILE_BITS;
		for (int i = sc; i <= ec; i++) {
			for (int j = sr; j <= er; j++) {
				byte phyInfo = Map.getInstance().getPhyInfo(i, j);
				// tile physics: blocked, half-blocked edges, corners, scene triggers
				switch (phyInfo) {
				case Data.PHYSICAL_LEVEL_OUT:
				case Data.PHYSICAL_LEVEL_BAR:
					return true;
				case Data.PHYSICAL_LEVEL_UP:
					// One-sided tiles block only when the box crosses the named edge. Here that is
					// the upper edge, j << TILE_BITS; (j + 1) << TILE_BITS below is the tile's
					// lower edge.
					if (getC(C_TOP) + y < j << Screen.TILE_BITS)
						return true;
					break;
				case Data.PHYSICAL_LEVEL_LEFT:
					if (getC(C_LEFT) + x < i << Screen.TILE_BITS)
						return true;
					break;
				case Data.PHYSICAL_LEVEL_DOWN:
					if (getC(C_BOTTOM) + y > j + 1 << Screen.TILE_BITS)
						return true;
					break;
				case Data.PHYSICAL_LEVEL_RIGHT:
					if (getC(C_RIGHT) + x > i + 1 << Screen.TILE_BITS)
						return true;
					break;
				case Data.PHYSICAL_LEVEL_UPLEFT:
					// Corner tiles let the sprite through only when the box stays inside both
					// named edges.
					if (getC(C_LEFT) + x >= i << Screen.TILE_BITS && getC(C_TOP) + y >= j << Screen.TILE_BITS)
						break;
					return true;
				case Data.PHYSICAL_LEVEL_LEFTDOWN:
					if (getC(C_LEFT) + x >= i << Screen.TILE_BITS && getC(C_BOTTOM) + y <= j + 1 << Screen.TILE_BITS)
						break;
					return true;
				case Data.PHYSICAL_LEVEL_DOWNRIGHT:
					if (getC(C_BOTTOM) + y <= j + 1 << Screen.TILE_BITS && getC(C_RIGHT) + x <= i + 1 << Screen.TILE_BITS)
						break;
					return true;
				case Data.PHYSICAL_LEVEL_RIGHTUP:
					if (getC(C_RIGHT) + x <= i + 1 << Screen.TILE_BITS && getC(C_TOP) + y >= j << Screen.TILE_BITS)
						break;
					return true;
				case Data.PHYSICAL_DOOR_RED:
				case Data.PHYSICAL_DOOR_YELLOW:
				case Data.PHYSICAL_DOOR_GREEN:
				case Data.PHYSICAL_DOOR_CYAN:
				case Data.PHYSICAL_DOOR_BLUE:
				case Data.PHYSICAL_DOOR_PINK:
				case Data.PHYSICAL_DOOR_WHITE:
				case Data.PHYSICAL_DOOR_GREY:
				case Data.PHYSICAL_DOOR_KHAKI:
					// Door tiles always block; for a hero they also trigger Script's scene check
					// with the tile code.
					switch (spriteType) {
					case T_HERO:
						Script.getInstance().checkScene(phyInfo);
						break;
					}
					return true;
				}
			}
		}
		return false;
	}

	// sidestep around an obstacle that blocks the walking direction
	private void walkRound() {
		// b1 and b2 say whether the positive and negative sides are still open. A side is dropped
		// once its offset collides at the current row.
		boolean b1 = true;
		boolean b2 = true;
		switch (direction) {
		case D_UP:
			for (int i = 0; i < walkRoundRange; i += 6) {
				if (b1) {
					if (collidesWithWorld(px + i, py)) {
						b1 = false;
					} else if (!collidesWithWorld(px + i, py - speed)) {
						// Shifts sideways by the free offset, but never by more than speed.
						move(i > speed ? speed : i, 0);
						break;
					}
				}
				if (b2) {
					if (collidesWithWorld(px - i, py)) {
						b2 = false;
					} else if (!collidesWithWorld(px - i, py - speed)) {
						move(i > speed ? -speed : -i, 0);
						break;
					}
				}
				// With walkRoundRange 20, this clamp makes the probes 0, 6, 12, 18 and then 19, so
				// the last probe sits at range - 1.
				if (i > walkRoundRange - 6 - 1 && i < walkRoundRange - 1)
					i = walkRoundRange - 6 - 1;
			}
			break;
		case D_DOWN:
			for (int i = 0; i < walkRoundRange; i += 6) {
				if (b1) {
					if (collidesWithWorld(px + i, py)) {
						b1 = false;
					} else if (!collidesWithWorld(px + i, py + speed)) {
						move(i > speed ? speed : i, 0);
						break;
					}
				}
				if (b2) {
					if (collidesWithWorld(px - i, py)) {
						b2 = false;
					} else if (!collidesWithWorld(px - i, py + speed)) {
						move(i > speed ? -speed : -i, 0);
						break;
					}
				}
				if (i > walkRoundRange - 6 - 1 && i < walkRoundRange - 1)
					i = walkRoundRange - 6 - 1;
			}
			break;
		case D_LEFT:
			for (int i = 0; i < walkRoundRange; i += 6) {
				if (b1) {
					if (collidesWithWorld(px, py + i)) {
						b1 = false;
					} else if (!collidesWithWorld(px - speed, py + i)) {
						move(0, i > speed ? speed : i);
						break;
					}
				}
				if (b2) {
					if (collidesWithWorld(px, py - i)) {
						b2 = false;
					} else if (!collidesWithWorld(px - speed, py - i)) {
						move(0, i > speed ? -speed : -i);
						break;
					}
				}
				if (i > walkRoundRange - 6 - 1 && i < walkRoundRange - 1)
					i = walkRoundRange - 6 - 1;
			}
			break;
		case D_RIGHT:
			for (int i = 0; i < walkRoundRange; i += 6) {
				if (b1) {
					if (collidesWithWorld(px, py + i)) {
						b1 = false;
					} else if (!collidesWithWorld(px + speed, py + i)) {
						move(0, i > speed ? speed : i);
						break;
					}
				}
				if (b2) {
					if (collidesWithWorld(px, py - i)) {
						b2 = false;
					} else if (!collidesWithWorld(px + speed, py - i)) {
						move(0, i > speed ? -speed : -i);
						break;
					}
				}
				if (i > walkRoundRange - 6 - 1 && i < walkRoundRange - 1)
					i = walkRoundRange - 6 - 1;
			}
			break;
		}
	}

	/**
	 * Scans the sorted list in Play and stores the first overlapping building, box or NPC in
	 * colliSprite, which walk then reads. Other sprite types never block.
	 */
	public boolean collidesWithMapItem(int x, int y) {
		Play play = Play.getInstance();
		for (int i = 0; i < Play.spriteSort_vs_len; i++) {
			switch (Play.mySprite[play.spriteSort_vs[i]].spriteType) {
			case T_BUILDING:
			case T_BOX:
			case T_NPC:
				if (collidesWithSprite(x, y, Play.mySprite[play.spriteSort_vs[i]])) {
					colliSprite = Play.mySprite[play.spriteSort_vs[i]];
					return true;
				}
				break;
			}
		}
		return false;
	}

	public boolean collidesWithWorld(int x, int y) {
		return collidesWithMap(x, y) || collidesWithMapItem(x, y);
	}

	public static final byte getOppositeDirection(int direction) {
		// D_UP and any value not listed map to D_DOWN.
		int i = D_DOWN;
		switch (direction) {
		case D_DOWN:
			i = D_UP;
			break;
		case D_LEFT:
			i = D_RIGHT;
			break;
		case D_RIGHT:
			i = D_LEFT;
			break;
		case D_UP_LEFT:
			i = D_DOWN_RIGHT;
			break;
		case D_UP_RIGHT:
			i = D_DOWN_LEFT;
			break;
		case D_DOWN_LEFT:
			i = D_UP_RIGHT;
			break;
		case D_DOWN_RIGHT:
			i = D_UP_LEFT;
			break;
		}
		return (byte) i;
	}

	public int getDistance(S_FightSprite fs) {
		// Manhattan distance: the sum of the x and y gaps.
		return Math.abs(px - fs.px) + Math.abs(py - fs.py);
	}

	// offsets the action id by the facing derived from degree (2, 4 or 8 directions)
	public int getActionId(int actionId, int type) {
		switch (type) {
		// Two facings: 180 degrees and above add 1.
		case 1:
			if (degree >= 180)
				actionId++;
			break;
		// Facings 91 to 270 keep the id; everything else adds 1.
		case 2:
			if (degree > 90 && degree <= 270)
				break;
			actionId++;
			break;
		// Four facings: 46 to 135 add 1, 136 to 225 add 2, 226 to 315 add 0, and the rest add 3.
		case 3:
			if (degree > 45 && degree <= 135) {
				actionId++;
				break;
			}
			if (degree > 135 && degree <= 225) {
				actionId += 2;
				break;
			}
			if (degree <= 315 && degree > 45)
				break;
			actionId += 3;
			break;
		case 4:
			// Eight 45-degree sectors. For example, degree 100 adds 1, 180 adds 2, and 0 or 350
			// adds 3. Any other type leaves the id unchanged.
			if (degree > 22 && degree <= 67) {
				actionId += 7;
				break;
			}
			if (degree > 67 && degree <= 112) {
				actionId++;
				break;
			}
			if (degree > 112 && degree <= 157) {
				actionId += 6;
				break;
			}
			if (degree > 157 && degree <= 202) {
				actionId += 2;
				break;
			}
			if (degree > 202 && degree <= 247) {
				actionId += 4;
				break;
			}
			if (degree > 247 && degree <= 292) {
				actionId += 0;
				break;
			}
			if (degree > 292 && degree <= 337) {
				actionId += 5;
				break;
			}
			actionId += 3;
			break;
		}
		return actionId;
	}

}

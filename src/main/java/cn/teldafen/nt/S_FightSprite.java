package cn.teldafen.nt;

import javax.microedition.lcdui.Image;

public abstract class S_FightSprite extends S_MySprite {
	public static final byte AI_INIT = 0;
	public static final byte TEAM_HERO = 1;
	public static final byte TEAM_ENEMY = 2;
	public static final byte TEAM_NEUTRAL = 7;

	private static final short cHeight = 6;
	private static final short cWidth = 6;

	public int fightSpriteId;
	public byte state = 0;
	public byte team;
	public S_MySprite colliSprite;

	public int hp = 50000;
	public int lv;
	public short[][] buffState = new short[24][2];
	public int[] statusInfo = new int[14 + 4];
	private boolean isWalkRound = false;
	private short walkRoundRange = 20;
	public int speed = 4;

	public S_FightSprite() {
		isFightSprite = true;
	}

	public S_FightSprite(Image image, byte[][] stAction, byte[][][] frames,
			byte[][] collisions, short[][] blocks) {
		super(image, stAction, frames, collisions, blocks);
		isFightSprite = true;
	}

	/**
	 * Teams are bit masks, and sprites are hostile only when they share no bit. Hero 1 and enemy 2
	 * are hostile to each other, while neutral 7 shares a bit with both.
	 */
	public static final boolean checkHostile(byte team2, byte team3) {
		return (team2 & team3) == 0;
	}

	public abstract void initAI();

	public abstract void getInfo();

	public int getInfo(byte infoIndex) {
		return addBuffEffect(infoIndex, statusInfo[infoIndex]);
	}

	public void addHp(int hpPoint) {
		switch (spriteType) {
		case 6:
			if (hpPoint < 0)
				Play.hurtFrameCount = 2;
			break;
		}
		this.hp += hpPoint;
		if (this.hp < 0)
			this.hp = 0;
		// Stat 5 is the upper bound here. die() runs on every call that leaves hp at 0, including
		// repeated ones.
		if (this.hp > getInfo((byte) 5))
			this.hp = getInfo((byte) 5);
		checkDie();
	}

	public boolean isAntiBuff(int buffId) {
		byte proId = 0;
		switch (buffId) {
		case 3:
			proId = 14;
			break;
		case 4:
			proId = 15;
			break;
		case 5:
			proId = 13;
			break;
		case 6:
			proId = 16;
			break;
		}
		// Buff ids not listed leave the threshold at 0.
		return Tools.getRandom(0, 99) < proId;
	}

	public void setBuff(int buffId, int buffArg, int time) {
		switch (buffId) {
		case 3:
		case 4:
		case 5:
		case 6:
			if (checkMagicImmune() || isAntiBuff(buffId))
				return;
		}
		switch (buffId) {
		case 1:
			// Buff 1 never shortens a running one and is refused under magic immunity.
			if (checkMagicImmune() || getBuffTime(buffId) >= time) {
				return;
			}
			break;
		case 5:
			setActionByActionId(0);
			S_BulletManager.getInstance().addEffectBullet(this, 4, time);
			// The nested call may refuse buff 1 while buff 5 is still stored below.
			setBuff(1, buffArg, time);
			initAI();
			break;
		}
		// Time and arg are kept as shorts, so values beyond the short range wrap.
		buffState[buffId][0] = (short) time;
		buffState[buffId][1] = (short) buffArg;
	}

	public void buffUpdate() {
		for (int i = 0; i < buffState.length; i++) {
			if (buffState[i][0] > 0) {
				buffState[i][0]--;
				if (buffState[i][0] == 0)
					buffState[i][1] = 0;
			}
		}
		// damage over time every 25 ticks
		if (buffState[3][0] % 25 == 1)
			if (this.hp > 0) {
				// The check runs after the countdown, so a poison set to 50 ticks hurts at 26 and
				// at 1, once per 25 ticks.
				Play.getInstance().addHurtNum(10,
						team == TEAM_HERO ? 2 : 0,
						buffState[3][1], px, py - 40, 0, -2);
				addHp(-buffState[3][1]);
			} else
				buffState[3][0] = 0;
	}

	public void cleanBuff() {
		for (int i = 0; i < buffState.length; i++) {
			buffState[i][0] = 0;
			buffState[i][1] = 0;
		}
	}

	public int addBuffEffect(int proId, int proNum) {
		switch (proId) {
		case 4:
			if (buffState[22][0] > 0)
				proNum += buffState[22][1];
		// Stat 4 falls through here, so it gets slot 22 while that is active plus slot 23's arg.
		// Slot 23 is read without a timer check, relying on buffUpdate zeroing the arg on expiry.
		case 0:
			proNum += buffState[23][1];
			break;
		case 1:
			if (buffState[7][0] > 0)
				proNum += buffState[7][1];
			break;
		case 2:
			if (buffState[8][0] > 0)
				proNum += buffState[8][1];
			break;
		case 3:
			if (buffState[9][0] > 0)
				proNum += buffState[9][1];
			break;
		// Percentage slots scale rather than add: arg 150 on a value of 200 gives 300, truncated
		// by integer division.
		case 5:
			if (buffState[13][0] > 0)
				proNum = buffState[13][1] * proNum / 100;
			break;
		case 6:
			if (buffState[14][0] > 0)
				proNum = buffState[14][1] * proNum / 100;
			break;
		case 7:
			if (buffState[15][0] > 0)
				proNum = buffState[15][1] * proNum / 100;
			break;
		case 8:
			if (buffState[17][0] > 0)
				proNum = buffState[17][1] * proNum / 100;
			break;
		case 9:
			if (buffState[10][0] > 0)
				proNum += buffState[10][1];
			break;
		case 10:
			if (buffState[11][0] > 0)
				proNum += buffState[11][1];
			break;
		case 11:
			if (buffState[12][0] > 0)
				proNum += buffState[12][1];
			break;
		case 12:
			if (buffState[16][0] > 0)
				proNum = buffState[16][1] * proNum / 100;
			break;
		case 13:
			if (buffState[19][0] > 0)
				proNum += buffState[19][1];
			break;
		case 14:
			if (buffState[18][0] > 0)
				proNum += buffState[18][1];
			break;
		case 15:
			if (buffState[20][0] > 0)
				proNum += buffState[20][1];
			break;
		case 16:
			if (buffState[21][0] > 0)
				proNum += buffState[21][1];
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

	public void setBuffFromBuffList(int buffId) {
		// Row layout is [0] chance out of 100, [1] duration, [2] pair count, then id/arg pairs
		// from index 3, so pair 1 sits at 5 and 6. One roll and one duration cover all pairs.
		if (Tools.getRandom(0, 99) < World.buffList[buffId][0])
			for (int i = 0; i < World.buffList[buffId][2]; i++) {
				setBuff(World.buffList[buffId][3 + (i << 1)],
						World.buffList[buffId][3 + (i << 1) + 1],
						World.buffList[buffId][1]);
			}
	}

	public void setBuffFromBuffList(int buffId, int arg) {
		if (Tools.getRandom(0, 99) < World.buffList[buffId][0])
			for (int i = 0; i < World.buffList[buffId][2]; i++) {
				switch (World.buffList[buffId][3 + (i << 1)]) {
				// Only buff 3 has its arg scaled by arg percent, so 40 at arg 150 gives 60.
				case 3:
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
		if (getHp() <= 0 || state == 0)
			return false;
		// Any time left on slot 0 makes the sprite unhittable.
		return buffState[0][0] <= 0;
	}

	public boolean checkMagicImmune() {
		return buffState[2][0] > 0;
	}

	/**
	 * Type 2 hits only the source sprite and skips the team and hurtable checks.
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
			if (spriteType == 6)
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

	public boolean beAttackedBySprite(S_MySprite ms) {
		// The comparisons are strict, so boxes that only touch at an edge do not count.
		return getC(4) + py < ms.getC(1) + ms.py
				&& getC(5) + py > ms.getC(0) + ms.py
				&& getC(6) + px < ms.getC(3) + ms.px
				&& getC(7) + px > ms.getC(2) + ms.px;
	}

	public boolean walk(int type, byte direction, int speed) {
		// a negative speed walks the opposite way
		if (speed < 0) {
			switch (direction) {
			case 0:
				direction = 1;
				break;
			case 1:
				direction = 0;
				break;
			case 2:
				direction = 3;
				break;
			case 3:
				direction = 2;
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
			case 0:
				move(0, -sd);
				if (collidesWithMap(px, py)) {
					// Snaps the top edge to the next tile boundary below, so a top at 37 moves 11
					// down to 48. Adding 16 before the modulo keeps it non-negative for edges down
					// to -16.
					move(0, 16 - (getC(4) + py + 16) % 16);
					isWalkRound = true;
				}
				if (collidesWithMapItem(px, py)) {
					// colliSprite was set by collidesWithMapItem just above, and the box is put
					// flush against that item's edge.
					move(0, colliSprite.py + colliSprite.getC(5) - py - getC(4));
					isWalkRound = true;
				}
				break;
			case 1:
				move(0, sd);
				if (collidesWithMap(px, py)) {
					// Puts the bottom edge on the last pixel above the tile, so a bottom at 50
					// moves up 3 to 47.
					move(0, -(py + getC(5)) % 16 - 1);
					isWalkRound = true;
				}
				if (collidesWithMapItem(px, py)) {
					move(0, colliSprite.py + colliSprite.getC(4) - py - getC(5));
					isWalkRound = true;
				}
				break;
			case 2:
				move(-sd, 0);
				if (collidesWithMap(px, py)) {
					move(16 - (px + getC(6) + 16) % 16, 0);
					isWalkRound = true;
				}
				if (collidesWithMapItem(px, py)) {
					move(colliSprite.px + colliSprite.getC(7) - px - getC(6), 0);
					isWalkRound = true;
				}
				break;
			case 3:
				move(sd, 0);
				if (collidesWithMap(px, py)) {
					move(-(px + getC(7)) % 16 - 1, 0);
					isWalkRound = true;
				}
				if (collidesWithMapItem(px, py)) {
					move(colliSprite.px + colliSprite.getC(6) - px - getC(7), 0);
					isWalkRound = true;
				}
				break;
			}
			switch (type) {
			case 1:
				// Clearing the flag after each sidestep means walk only returns true for types
				// other than 1.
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
		walk(1, direction, speed);
	}

	public boolean collidesWithMap(int x, int y) {
		// Tiles are 16 pixels, and the arithmetic shift floors negative coordinates as well.
		int sc = getC(6) + x >> 4;
		int ec = getC(7) + x >> 4;
		int sr = getC(4) + y >> 4;
		int er = getC(5) + y >> 4;
		for (int i = sc; i <= ec; i++) {
			for (int j = sr; j <= er; j++) {
				byte phyInfo = Map.getInstance().getPhyInfo(i, j);
				// tile physics: blocked, half-blocked edges, corners, scene triggers
				switch (phyInfo) {
				case -2:
				case 0:
					return true;
				// Codes 1 to 4 block only when the box reaches past the tile's top, left, bottom
				// or right edge. Codes 5 to 8 pass only when both edges of a corner hold.
				case 1:
					if (getC(4) + y < j << 4)
						return true;
					break;
				case 2:
					if (getC(6) + x < i << 4)
						return true;
					break;
				case 3:
					if (getC(5) + y > j + 1 << 4)
						return true;
					break;
				case 4:
					if (getC(7) + x > i + 1 << 4)
						return true;
					break;
				case 5:
					if (getC(6) + x >= i << 4 && getC(4) + y >= j << 4)
						break;
					return true;
				case 6:
					if (getC(6) + x >= i << 4 && getC(5) + y <= j + 1 << 4)
						break;
					return true;
				case 7:
					if (getC(5) + y <= j + 1 << 4 && getC(7) + x <= i + 1 << 4)
						break;
					return true;
				case 8:
					if (getC(7) + x <= i + 1 << 4 && getC(4) + y >= j << 4)
						break;
					return true;
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
					// Scene tiles fire a script only for sprite type 6 and always block. The scan
					// returns on the first blocking tile, so later triggers are not reached.
					switch (spriteType) {
					case 6:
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
		// Reads the fields direction and speed, not walk's arguments. Each side stops probing once
		// its own line is blocked, and a move is at most speed.
		boolean b1 = true;
		boolean b2 = true;
		switch (direction) {
		case 0:
			for (int i = 0; i < walkRoundRange; i += 6) {
				if (b1) {
					if (collidesWithWorld(px + i, py)) {
						b1 = false;
					} else if (!collidesWithWorld(px + i, py - speed)) {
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
				// Pulls the last probe to walkRoundRange - 1. With range 20 the offsets run 0, 6,
				// 12, 18, then i becomes 13 and the next probe lands at 19.
				if (i > walkRoundRange - 6 - 1 && i < walkRoundRange - 1)
					i = walkRoundRange - 6 - 1;
			}
			break;
		case 1:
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
		case 2:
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
		case 3:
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

	public boolean collidesWithMapItem(int x, int y) {
		Play play = Play.getInstance();
		for (int i = 0; i < Play.spriteSort_vs_len; i++) {
			switch (Play.mySprite[play.spriteSort_vs[i]].spriteType) {
			case 3:
			case 4:
			case 5:
				if (collidesWithSprite(x, y, Play.mySprite[play.spriteSort_vs[i]])) {
					// This is a side effect that walk reads to push the sprite back out of this
					// item.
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

	public static final byte getNegativeDirection(int direction) {
		// Direction 0 and any unlisted value map to 1.
		int i = 1;
		switch (direction) {
		case 1:
			i = 0;
			break;
		case 2:
			i = 3;
			break;
		case 3:
			i = 2;
			break;
		case 4:
			i = 7;
			break;
		case 5:
			i = 6;
			break;
		case 6:
			i = 5;
			break;
		case 7:
			i = 4;
			break;
		}
		return (byte) i;
	}

	public int getDistance(S_FightSprite fs) {
		// This is Manhattan distance, so (0,0) to (3,4) gives 7.
		return Math.abs(px - fs.px) + Math.abs(py - fs.py);
	}

	// offsets the action id by the facing derived from degree (2, 4 or 8 directions)
	public int getActionId(int actionId, int type) {
		switch (type) {
		case 1:
			if (degree >= 180)
				actionId++;
			break;
		case 2:
			if (degree > 90 && degree <= 270)
				break;
			actionId++;
			break;
		case 3:
			if (degree > 45 && degree <= 135) {
				actionId++;
				break;
			}
			if (degree > 135 && degree <= 225) {
				actionId += 2;
				break;
			}
			// Here (225,315] keeps offset 0, and everything else, 45 and below or above 315, gets
			// 3.
			if (degree <= 315 && degree > 45)
				break;
			actionId += 3;
			break;
		case 4:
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

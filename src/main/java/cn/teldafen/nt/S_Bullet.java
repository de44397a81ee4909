package cn.teldafen.nt;

import javax.microedition.lcdui.Graphics;

/**
 * A bullet of S_BulletManager's pool.
 * <p>
 * A fighter's bullet plays an action of its owner's animation at its own position (world
 * pixels), moves, and hurts the first hostile fight sprites its attack box (C row 0..3 of the
 * shown frame) touches. An effect bullet has no owner: it plays an action of World.effect on
 * defSprite and hurts nobody.
 * <p>
 * Move types: 0 straight along degree, 1 straight (degree already aimed at defSprite), 2 homing on
 * defSprite, 3 glued to defSprite at a fixed offset.
 */
public class S_Bullet {

	public int px, py;

	/** Draw priority in y units: the script value times 1024, plus 1 so that a bullet at a sprite's py draws over it. */
	public int pri;

	public S_MySprite defSprite;

	boolean isLive = false;

	/** null for an effect bullet. */
	private S_FightSprite owner;

	private int action;
	private int hitAction;
	private int frameIndex;
	private int timeCount;

	/** Position times 1024, so slow diagonal moves do not round away. */
	private int fx, fy;
	private int speed;
	private int degree;
	private int ttl;

	private int hurtType;
	private int attributeType;
	private int moveType;
	private int hurtArg1;
	private int hurtArg2;

	/** Still looking for a target; false once it has hit or when it has nothing to deal. */
	private boolean isHurt;

	/** Offset from defSprite of a glued bullet. */
	private int offX, offY;

	/**
	 * @param owner     the attacker, whose animation and stats the bullet uses
	 * @param actionId  action of the owner's animation shown while flying
	 * @param hitActionId action shown after a hit, -1 for none
	 * @param speed     pixels per update
	 * @param degree    direction, 0 right, 90 down
	 * @param x         world position
	 * @param y         world position
	 * @param ttl       lifetime in updates
	 * @param pri       draw priority like a sprite's pri
	 */
	public void init(S_FightSprite owner, int actionId, int hitActionId, int speed, int degree,
			int x, int y, int ttl, int pri) {
		this.owner = owner;
		this.action = actionId;
		this.hitAction = hitActionId;
		this.speed = speed;
		this.degree = degree;
		this.ttl = ttl;
		this.pri = (pri << 10) + 1;
		setPosition(x, y);
		frameIndex = 0;
		timeCount = 0;
		isLive = true;
	}

	/**
	 * @param hurtType      0 physical damage (attack, stat 6), otherwise skill damage (stat 7)
	 * @param attributeType row of World.buffList applied on hit, -1 for none
	 * @param moveType      0 to 3, see the class comment
	 * @param hurtArg1      damage in percent; 0 deals none
	 * @param hurtArg2      percent passed to setBuffFromBuffList
	 */
	public void setHurtInfo(int hurtType, int attributeType, int moveType, int hurtArg1, int hurtArg2) {
		this.hurtType = hurtType;
		this.attributeType = attributeType;
		this.moveType = moveType;
		this.hurtArg1 = hurtArg1;
		this.hurtArg2 = hurtArg2;
		isHurt = hurtArg1 > 0 || attributeType >= 0;
		if (moveType == 3) {
			// Set before init, the target turns the spawn point into an offset from it; set
			// after (setDefenceActor), the spawn point is the offset itself.
			offX = defSprite == null ? px : px - defSprite.px;
			offY = defSprite == null ? py : py - defSprite.py;
		}
	}

	public void setDefSprite(S_MySprite target) {
		defSprite = target;
	}

	/**
	 * Plays action of World.effect on target for time updates, looping the action.
	 */
	void initEffect(S_MySprite target, int action, int time) {
		owner = null;
		defSprite = target;
		this.action = action;
		hitAction = -1;
		speed = 0;
		ttl = time;
		pri = (target.pri << 10) + 1;
		moveType = 3;
		offX = 0;
		offY = 0;
		isHurt = false;
		frameIndex = 0;
		timeCount = 0;
		setPosition(target.px, target.py);
		isLive = true;
	}

	boolean isEffect() {
		return owner == null;
	}

	private void setPosition(int x, int y) {
		px = x;
		py = y;
		fx = x << 10;
		fy = y << 10;
	}

	/**
	 * Movement, animation, lifetime and hits of a fighter's bullet.
	 */
	void update() {
		switch (moveType) {
		case 2:
			degree = Tools.getDegree(defSprite.px - px, defSprite.py - py);
		// homing moves like a straight bullet along the new direction
		case 0:
		case 1:
			fx += Tools.cos(degree) * speed;
			fy += Tools.sin(degree) * speed;
			px = fx >> 10;
			py = fy >> 10;
			break;
		case 3:
			follow();
			break;
		}
		if (++timeCount >= owner.frameFq) {
			timeCount = 0;
			frameIndex = frameIndex + 1 >= owner.getActionLen(action) ? 0 : frameIndex + 1;
		}
		if (--ttl <= 0) {
			isLive = false;
			return;
		}
		if (isHurt) {
			checkHit();
		}
	}

	/**
	 * Position of a glued bullet, and animation and lifetime of an effect bullet. Runs also while
	 * a scene script plays.
	 */
	void updateXY() {
		if (moveType == 3) {
			follow();
		}
		if (isEffect()) {
			if (++timeCount >= World.effect.frameFq) {
				timeCount = 0;
				frameIndex = frameIndex + 1 >= World.effect.getActionLen(action) ? 0 : frameIndex + 1;
			}
			if (--ttl <= 0) {
				isLive = false;
			}
		}
	}

	private void follow() {
		setPosition(defSprite.px + offX, defSprite.py + offY);
	}

	/**
	 * Hurts every hostile, hurtable visible fight sprite whose body box (C 4..7) overlaps the
	 * bullet's attack box, then plays the hit action or ends.
	 */
	private void checkHit() {
		S_FightSprite[] fightSprites = Play.fightSprite;
		short[] vsIndexes = Play.fightSprite_vs;
		boolean isHit = false;
		for (int i = 0; i < Play.fightSprite_vs_len; i++) {
			S_FightSprite fs = fightSprites[vsIndexes[i]];
			if (fs.checkHurt(1, owner) && touches(fs)) {
				isHit = true;
				if (hurtArg1 > 0) {
					hurt(fs);
				}
				if (attributeType >= 0) {
					fs.setBuffFromBuffList(attributeType, hurtArg2);
				}
			}
		}
		if (isHit) {
			isHurt = false;
			if (hitAction >= 0) {
				action = hitAction;
				frameIndex = 0;
				timeCount = 0;
				speed = 0;
				ttl = owner.getActionTime(hitAction);
			} else {
				isLive = false;
			}
		}
	}

	private boolean touches(S_FightSprite fs) {
		// Strict comparisons, as in S_FightSprite.beAttackedBySprite.
		return fs.getC(S_MySprite.C_TOP) + fs.py < owner.getC(action, frameIndex, S_MySprite.A_BOTTOM) + py
				&& fs.getC(S_MySprite.C_BOTTOM) + fs.py > owner.getC(action, frameIndex, S_MySprite.A_TOP) + py
				&& fs.getC(S_MySprite.C_LEFT) + fs.px < owner.getC(action, frameIndex, S_MySprite.A_RIGHT) + px
				&& fs.getC(S_MySprite.C_RIGHT) + fs.px > owner.getC(action, frameIndex, S_MySprite.A_LEFT) + px;
	}

	/**
	 * Damage as ActionScript's skill damage: atk*atk/(atk+def) with +-15%, scaled by hurtArg1
	 * percent; the attack is stat 6 for hurtType 0 and stat 7 otherwise. No dodge, crit or
	 * life-steal.
	 */
	private void hurt(S_FightSprite fs) {
		int atk = owner.getInfo(hurtType == 0 ? (byte) 6 : (byte) 7);
		int def = fs.getInfo((byte) 8);
		int num = atk * atk / (atk + def) * Tools.getRandom(85, 115) / 100 * hurtArg1 / 100;
		// Shown like a damage-over-time number: above the target, drifting up.
		Play.getInstance().addHurtNum(10, fs.team == S_FightSprite.TEAM_HERO ? 2 : 0, num,
				fs.px, fs.py - 40, 0, -2);
		fs.addHp(-num);
		if (fs.team == S_FightSprite.TEAM_ENEMY && HeroControl.controlState == HeroControl.STATE_AI) {
			Play.getInstance().addHitNum();
		}
	}

	public void paint(Graphics gra) {
		// Both paint methods subtract Play.viewX/viewY.
		if (isEffect()) {
			World.effect.paint(gra, action, frameIndex, px, py);
		} else {
			owner.paint(gra, action, frameIndex, px, py);
		}
	}
}

/*
 * Keeps the hero's progress and inventory as static state and drives hero control each frame. That
 * state covers level, experience, mana, money, equipment, bag rows of [type, index, count] and
 * four skill shortcuts. The singleton's constructor loads the item tables, then resets that state
 * and reads the starting values from "d/init.hy". update() calls keyAction(), drinks medicine
 * automatically at low hp, counts down a transform and shows tips on contact with boxes or NPCs.
 * keyAction() routes input by controlState, either to the player or to one of three AI_Script
 * objects until that script's update() returns false.
 */
package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Util;

public final class HeroControl {
	public static int heroSkillLearnInfo;
	/**
	 * Four rows of three ints; loadGameInit sets column 0 of each row to -1.
	 */
	public static int[][] petInfo;
	/**
	 * Indexed by skill id in keyShortcut, where level 1 adds only the base bonus; stays null until
	 * set outside this class.
	 */
	public static byte[] heroSkillLv = null;
	public static int lv;
	public static int exp;
	public static S_Pet pet;
	public static short petId = -1;
	// 技能（四个快捷键）
	public static short[][] shortcutInfo = new short[4][3];
	// 装备
	public static short[][] heroEquip = new short[5][];
	// 物品
	public static short[][][] itemBag = new short[7][1][];
	// 灵气
	public static int money = 1000;
	// 法力
	public static int sp = 500;
	// 法力值（上限）
	public static int SP_MX = 200;

	/**
	 * Loads the "hero" sprite data only while hero.isLoad is false, so repeated calls reuse it.
	 */
	public S_Hero loadHeroSprite() {
		if (!hero.isLoad)
			S_Hero.loadHero(hero, "hero");
		return hero;
	}

    static {
        SP_MX = 200;
    }

	/**
	 * Singleton instance; newHeroControl replaces it and getInstance creates it lazily.
	 */
	private static HeroControl hc;
	public static S_Hero hero;
	public AI_Script ai;
	// 场景脚本ai
	public AI_Script scene_ai;
	public AI_Script skill_ai;// 技能ai

	/**
	 * Counts down frames between automatic medicine checks in update().
	 */
	private int cd_auto_medicine = 0;
	/**
	 * Makes the "no medicine" message appear once, until a medicine is used again.
	 */
	private boolean isHaveMedicine = true;

	// 玩家变身
	public static boolean isTransform = false;
	public static final short TRANSFORM_TIME = 750;

	/**
	 * Picks which branch of keyAction handles input on each frame.
	 */
	public static byte controlState = HeroControl.STATE_PLAYER;
	public static final byte STATE_PLAYER = 0;
	public static final byte STATE_AI = 1;
	public static final byte STATE_SCRIPT_AI = 2;
	public static final byte STATE_SKILL = 3;
	public static final byte SKILL_AI_ID = 0;

	/**
	 * Keys 1, 3, 7 and 9, in the order of shortcutInfo rows 0 to 3.
	 */
	private static final short[] KEY_SHORTCUT = { Data.KEY_NUM1, Data.KEY_NUM3, Data.KEY_NUM7, Data.KEY_NUM9 };
	public boolean isTask = false;

	private HeroControl() {
		init();
	}

	public void init() {
		Item.loadItemInfo();
		Item.loadItemTask();
		loadGameInit();
	}

	/**
	 * Builds a fresh instance, which rereads the init file and resets all static hero state.
	 */
	public static HeroControl newHeroControl() {
		HeroControl.hc = new HeroControl();
		return hc;
	}

	public static HeroControl getInstance() {
		if (HeroControl.hc == null) {
			HeroControl.hc = new HeroControl();
		}
		return HeroControl.hc;
	}

	/**
	 * The init file holds, in order, a short level, an int money value, a byte count of (type,
	 * index) equipment pairs, a byte count of (type, index, count) items and a byte count of
	 * (type, index) shortcuts. An IOException is swallowed, which leaves the values read before
	 * the failure in place.
	 */
	private void loadGameInit() {
		if (HeroControl.hero == null) {
			HeroControl.hero = new S_Hero();
		} else {
			HeroControl.hero.checkWeaponEffect();
		}
		HeroControl.itemBag = new short[7][1][3];
		HeroControl.heroEquip = new short[5][];
		HeroControl.petInfo = new int[4][3];
		HeroControl.petId = -1;
		HeroControl.exp = 0;
		HeroControl.hero.hp = 30000;
		// sp starts above SP_MX; the next addSp call clamps it back to the cap.
		HeroControl.sp = 30000;
		for (byte i = 0; i < HeroControl.petInfo.length; ++i) {
			HeroControl.petInfo[i][0] = -1;
		}
		heroSkillLearnInfo = 0;
		World.worldMapUnlocked = new boolean[10];
		Play.worldMapTip = new short[5][4];
		DataInputStream dis = new DataInputStream(Util.getInputStream("d/init.hy"));
		try {
			lv = dis.readShort();
			money = dis.readInt();
			byte len = dis.readByte();
			short type;
			short index;
			for (byte i = 0; i < len; ++i) {
				type = dis.readShort();
				index = dis.readShort();
				heroEquip[type] = Item.getNewItemInfo(type, index, 1);
			}
			// Slots with no starting equipment get an empty short[4], so code can test column 0
			// against 0 instead of null.
			for (byte i = 0; i < heroEquip.length; ++i) {
				if (heroEquip[i] == null) {
					heroEquip[i] = new short[4];
				}
			}
			len = dis.readByte();
			for (byte i = 0; i < len; ++i) {
				// Java evaluates arguments left to right, so the three shorts are read as type,
				// index and count in file order.
				addItem(
						Item.getNewItemInfo(dis.readShort(), dis.readShort(),
								dis.readShort()));
			}
			HeroControl.shortcutInfo = new short[4][3];
			len = dis.readByte();
			// The file must list at most four shortcuts, the rows of shortcutInfo; column 2 stays
			// 0, so every shortcut starts ready.
			for (byte i = 0; i < len; ++i) {
				HeroControl.shortcutInfo[i][0] = dis.readShort();
				HeroControl.shortcutInfo[i][1] = dis.readShort();
			}
			dis.close();
		} catch (IOException e) {
		}
		World.getInstance().loadHeroSkill();
	}

	/**
	 * Recomputes stats, refills hp to getInfo((byte) 5), the same value update() uses as the hp
	 * base, and refills sp through the clamping addSp.
	 */
	public static void lvUp(int lvPoint) {
		lv += lvPoint;
		hero.getInfo();
		hero.hp = hero.getInfo((byte) 5);
		addSp(SP_MX);
		if (lvPoint > 0) {
			S_BulletManager.getInstance().addEffectBullet(hero, 6);
			Play.getInstance().addMessage(new short[] { 3 });
		} else if (lvPoint < 0) {
			exp = 0;
		}
	}

	// 经验
	public static void addExp(int expValue) {
		// Negative totals clamp to 0, and the loop allows several level-ups at once. For example,
		// 100 exp at level 1 spends 25 (to level 2), then 70 (to level 3), leaving 5.
		exp += expValue;
		if (exp < 0) {
			exp = 0;
		}
		int lvExp;
		while (exp >= (lvExp = getExpMax())) {
			exp -= lvExp;
			lvUp(1);
		}
	}

	// 等级经验
	public static int getExpMax() {
		// Equals 10*lv*lv + 15*lv; level 3 needs 90 + 45 = 135.
		return lv * 10 * lv + lv * 15;
	}

	// 法力
	public static void addSp(int spPoint) {
		// Keeps sp within 0 to SP_MX.
		HeroControl.sp += spPoint;
		if (HeroControl.sp > HeroControl.SP_MX) {
			HeroControl.sp = HeroControl.SP_MX;
		} else if (HeroControl.sp < 0) {
			HeroControl.sp = 0;
		}
	}

	// 灵气
	public void addMoney(int value) {
		// Rejects any change that would go below zero instead of clamping: with 50 money, adding
		// -80 leaves 50.
		int money_Change = HeroControl.money;
		money_Change += value;
		if (money_Change >= 0) {
			HeroControl.money = money_Change;
		}
	}

	// 设置技能快捷栏信息
	public void setShortcut(int shortcutIndex, int type, int index) {
		// Column 2 is the cooldown, and 0 marks the shortcut as ready.
		shortcutInfo[shortcutIndex][0] = (short) type;
		shortcutInfo[shortcutIndex][1] = (short) index;
		shortcutInfo[shortcutIndex][2] = 0;
	}

	/**
	 * Shortcut and bag types: 5 is medicine, 8 is skill, and a cooldown of 0 means ready.
	 */
	private static final int CD_READY = 0;
	private static final int TYPE_MEDICINE = 5;
	private static final int TYPE_SKILL = 8;

	/**
	 * Only the first pressed key among 1, 3, 7 and 9 is handled per call. A medicine shortcut
	 * heals by column 7 of the item row and uses one item. If any remain, every medicine shortcut
	 * shares the CD_USE_MEDICINE cooldown.
	 */
	public void keyShortcut() {
		short id = 0;
		boolean isWork = false;
		byte i;
		for (i = 0; i < KEY_SHORTCUT.length; ++i) {
			if (GameMain.isKeyPressed(KEY_SHORTCUT[i])) {
				id = i;
				isWork = true;
				break;
			}
		}
		if (isWork) {
			if (shortcutInfo[id][2] == CD_READY) {
				switch (shortcutInfo[id][0]) {
				case TYPE_MEDICINE:
					if (HeroControl.getInstance().checkItem(TYPE_MEDICINE,
							shortcutInfo[id][1], 1)) {
						hero.addHp(Item.ITEM_LIST[TYPE_MEDICINE][shortcutInfo[id][1]][7]);
						HeroControl.getInstance().deleteNormalItem(
								TYPE_MEDICINE, shortcutInfo[id][1], 1);
						S_BulletManager.getInstance().addEffectBullet(hero, 5);
						if (HeroControl.getInstance().getItemNum(TYPE_MEDICINE,
								shortcutInfo[id][1]) == 0) {
							shortcutInfo[id][2] = CD_READY;
						} else {
							for (i = 0; i < shortcutInfo.length; ++i) {
								if (shortcutInfo[i][0] == TYPE_MEDICINE) {
									shortcutInfo[i][2] = Data.CD_USE_MEDICINE;
								}
							}
						}
					}
					break;
				// A skill needs sp of at least column 4 of its skill row. Every shortcut bound to
				// the same skill gets the column 6 cooldown. statusInfo[7] gains column 2 +
				// (level-1)*column 3; with values 10 and 5 at level 3, that is 10 + 2*5 = 20.
				case TYPE_SKILL:
					if (isTransform) {
						Play.getInstance().addMessage(new short[] { 7 });
					} else if (sp >= World.heroSkillList[shortcutInfo[id][1]][4]) {
						for (i = 0; i < shortcutInfo.length; ++i) {
							if (shortcutInfo[i][0] == TYPE_SKILL
									&& shortcutInfo[i][1] == shortcutInfo[id][1]) {
								shortcutInfo[i][2] = World.heroSkillList[shortcutInfo[id][1]][6];
							}
						}
						// 付费技能不消耗法力
						if (!Sms.isPaySkill()) {
							sp -= World.heroSkillList[shortcutInfo[id][1]][4];
						}
						hero.statusInfo[7] += World.heroSkillList[shortcutInfo[id][1]][2]
								+ (heroSkillLv[shortcutInfo[id][1]] - 1)
								* World.heroSkillList[shortcutInfo[id][1]][3];
						// stateChange must run first, because it creates skill_ai when that is
						// null.
						stateChange(STATE_SKILL);
						skill_ai.AI_stateChange((byte) World.heroSkillList[shortcutInfo[id][1]][0]);
					} else {
						// Message 0 reports too little sp.
						Play.getInstance().addMessage(new short[1]);
					}
					break;
				}
			} else {
				// A skill on cooldown shows message 1; a medicine on cooldown does nothing.
				switch (shortcutInfo[id][0]) {
				case TYPE_SKILL:
					Play.getInstance().addMessage(new short[] { 1 });
					break;
				}
			}
		}
	}

	/**
	 * Column 5 gives the number of effect pairs, read at columns 6+2i (code) and 7+2i (value).
	 * With two pairs, columns 6, 7, 8 and 9 are read, and code 17 adds hp. One item is used up
	 * even when no pair matches.
	 */
	public void useMedicine(int type, int index) {
		for (int i = 0; i < Item.ITEM_LIST[type][index][5]; ++i) {
			switch (Item.ITEM_LIST[type][index][6 + (i << 1)]) {
			case 17:
				hero.addHp(Item.ITEM_LIST[type][index][7 + (i << 1)]);
				break;
			}
		}
		deleteNormalItem(type, index, 1);
	}

	/**
	 * Selection sort by column 0 descending, then column 1 ascending. Empty rows have type 0, so
	 * they end up last: [5,3],[0],[5,1] becomes [5,1],[5,3],[0].
	 */
	public void sortBag(int type) {
		int bagSizeMax = itemBag[type].length;
		for (int i = 0; i < bagSizeMax - 1; ++i) {
			int bagIndex = i;
			for (int j = i + 1; j < bagSizeMax; ++j) {
				if (itemBag[type][j][0] > itemBag[type][bagIndex][0]
						|| (itemBag[type][j][0] == itemBag[type][bagIndex][0] && itemBag[type][j][1] < itemBag[type][bagIndex][1])) {
					bagIndex = j;
				}
			}
			if (bagIndex != i) {
				short[] bagInfo = itemBag[type][i];
				itemBag[type][i] = itemBag[type][bagIndex];
				itemBag[type][bagIndex] = bagInfo;
			}
		}
	}

	/**
	 * Medicine stacks onto an existing row with the same index, and type 6 goes into money.
	 * Everything else, such as equipment, always takes a new row.
	 */
	public void addItem(short[] itemInfo) {
		short type = itemInfo[0];
		switch (type) {
		case TYPE_MEDICINE:
			int i;
			for (i = 0; i < itemBag[type].length; ++i) {
				if (type == itemBag[type][i][0]
						&& itemInfo[1] == itemBag[type][i][1]) {
					itemBag[type][i][2] += itemInfo[2];
					return;
				}
			}
			break;
		case 6:
			addMoney(itemInfo[2]);
			return;
		}
		// Because sortBag keeps empty rows last, a zero in the last row means there is a free
		// slot. Otherwise the bag grows by 5 rows, e.g. 7 rows become 12.
		if (itemBag[type][itemBag[type].length - 1][0] == 0) {
			itemBag[type][itemBag[type].length - 1] = itemInfo;
			sortBag(type);
		} else {
			// The new rows are zeroed short[3] arrays, so they count as empty slots for later
			// adds.
			short[][] bag = new short[itemBag[type].length + 5][3];
			System.arraycopy(itemBag[type], 0, bag, 0, itemBag[type].length);
			bag[itemBag[type].length] = itemInfo;
			itemBag[type] = bag;
			sortBag(type);
		}
	}

	public boolean checkItem(int type, int index, int num) {
		return num <= this.getItemNum(type, index);
	}

	/**
	 * Type 6 reports money; other types report the count of the first matching row, or 0 when none
	 * matches.
	 */
	public int getItemNum(int type, int index) {
		int itemNum = 0;
		switch (type) {
		case 6:
			itemNum = money;
			break;
		default:
			for (int i = 0; i < itemBag[type].length; ++i) {
				if (type == itemBag[type][i][0]
						&& index == itemBag[type][i][1]) {
					itemNum = itemBag[type][i][2];
					break;
				}
			}
			break;
		}
		return itemNum;
	}

	/**
	 * Array equals compares references, so only the very array passed in is removed, not a copy
	 * with equal values. The emptied row is sorted to the end.
	 */
	public boolean deleteEquipItem(short[] itemInfo) {
		short type = itemInfo[0];
		for (int i = 0; i < itemBag[type].length; ++i) {
			if (itemBag[type][i].equals(itemInfo)) {
				itemBag[type][i] = new short[4];
				sortBag(type);
				return true;
			}
		}
		return false;
	}

	/**
	 * Money goes through addMoney. Other types need a single row holding at least num, since
	 * counts are not combined across rows. A row that reaches 0 becomes empty and is sorted last.
	 */
	public boolean deleteNormalItem(int type, int index, int num) {
		switch (type) {
		case 6:
			if (money >= num) {
				addMoney(-num);
				return true;
			}
			break;
		default:
			for (int i = 0; i < itemBag[type].length; ++i) {
				if (type == itemBag[type][i][0]
						&& index == itemBag[type][i][1]
						&& num <= itemBag[type][i][2]) {
					itemBag[type][i][2] -= num;
					if (itemBag[type][i][2] == 0) {
						itemBag[type][i] = new short[4];
						sortBag(type);
					}
					return true;
				}
			}
			break;
		}
		return false;
	}

	// 装备物品
	public void takeOnEquip(short[] equipInfo) {
		// The slot index equals the item type, and an occupied slot is returned to the bag before
		// the new item takes it.
		if (HeroControl.heroEquip[equipInfo[0]][0] != 0) {
			addItem(
					HeroControl.heroEquip[equipInfo[0]]);
		}
		HeroControl.heroEquip[equipInfo[0]] = equipInfo;
		// Slot 1 is the weapon: its effect is refreshed, and the attack AI is rebuilt unless the
		// hero is transformed.
		switch (HeroControl.heroEquip[equipInfo[0]][0]) {
		case 1:
			HeroControl.hero.checkWeaponEffect();
			if (!isTransform) {
				loadAI();
			}
			break;
		}
		// The item leaves the bag only after the old one was added back, and stats are recomputed
		// last.
		deleteEquipItem(equipInfo);
		HeroControl.hero.getInfo();
	}

	public void takeOffEquip(short[] equipInfo) {
		addItem(equipInfo);
		HeroControl.heroEquip[equipInfo[0]] = new short[4];
		HeroControl.hero.getInfo();
	}

	public void update() {
		this.keyAction();
		// A check runs once the counter reaches 0, which then resets to CD_AUTO_MEDICINE. The
		// check fires when hp is below 30% of getInfo(5), for example under 300 of 1000. It picks
		// the medicine with column 4 equal to 0 and the smallest column 7 heal, with 300000 as the
		// starting bound.
		if (this.cd_auto_medicine <= 0) {
			if (HeroControl.hero.hp < HeroControl.hero
					.getInfo((byte) 5) * 3 / 10) {
				int id = -1;
				int info = 300000;
				// The loop stops at the first empty row, since sortBag keeps occupied rows first.
				for (int i = 0; i < HeroControl.itemBag[TYPE_MEDICINE].length
						&& HeroControl.itemBag[TYPE_MEDICINE][i][0] != 0; ++i) {
					if (Item.ITEM_LIST[HeroControl.itemBag[TYPE_MEDICINE][i][0]][HeroControl.itemBag[TYPE_MEDICINE][i][1]][4] == 0
							&& Item.ITEM_LIST[HeroControl.itemBag[TYPE_MEDICINE][i][0]][HeroControl.itemBag[TYPE_MEDICINE][i][1]][7] < info) {
						info = Item.ITEM_LIST[HeroControl.itemBag[TYPE_MEDICINE][i][0]][HeroControl.itemBag[TYPE_MEDICINE][i][1]][7];
						id = HeroControl.itemBag[TYPE_MEDICINE][i][1];
					}
				}
				if (id != -1) {
					hero.addHp(info);
					deleteNormalItem(TYPE_MEDICINE, id, 1);
					S_BulletManager.getInstance().addEffectBullet(hero, 5);
					Play.getInstance().addMessage(new short[] { 2 });
					this.isHaveMedicine = true;
				} else if (this.isHaveMedicine) {
					Play.getInstance().addMessage(new short[] { 6 });
					this.isHaveMedicine = false;
				}
			}
			this.cd_auto_medicine = Data.CD_AUTO_MEDICINE;
		} else {
			--this.cd_auto_medicine;
		}
		// ai_arg[4] counts down while transformed and is clamped at -1. When it moves from 0 to
		// -1, control switches to STATE_AI and the contact checks are skipped this frame.
		if (isTransform && ai.ai_arg[4] > -1) {
			ai.ai_arg[4] = --ai.ai_arg[4] < -1 ? -1 : ai.ai_arg[4];
			if (ai.ai_arg[4] == -1) {
				stateChange(STATE_AI);
				return;
			}
		}
		// Contact runs trigger scripts. Coin boxes open on touch, locked boxes only show a tip,
		// and plain boxes show a tip until fire opens them.
		if (hero.checkCollides(hero.px, hero.py)) {
			if (hero.triggerSprite != null)
				Script.getInstance().checkTrigger(hero.triggerSprite.spriteId);
			if (hero.checkSprite != null) {
				if (hero.checkSprite.spriteType == S_MySprite.T_BOX) {
					if (!Play.isTip) {
						S_Box box = (S_Box) hero.checkSprite;
						if (box.isCharged) {
							Dialog.getInstance().setTip("上锁宝箱", 10);
						} else {
							if (box.isCoin) {
								if (!World.isBoxOpen[box.spriteId]) {
									Dialog.getInstance().setTip("星玉", 10);
									Item.getPrise(box.priseId, box);
									S_BulletManager.getInstance().addEffectBullet(
											box, 7);
									World.isBoxOpen[box.spriteId] = true;
								}
							} else {
								Dialog.getInstance().setTip("宝箱", 10);
							}
						}
					}
				} else if (hero.checkSprite.spriteType == S_MySprite.T_NPC) {
					if (!Play.isTip) {
						Dialog.getInstance().setTip(
								World.npcName[hero.checkSprite.spriteId], 10);
					}
				}
			}
		}
	}

	/**
	 * The soft keys take priority over everything else. Key 0 opens the task list but input
	 * handling continues. While buffState[1][0] is positive, movement, attacks and shortcuts are
	 * ignored.
	 */
	private void keyAction() {
		if (GameMain.isKeyPressed(Data.KEY_LEFT_SOFT)
				&& !GameMain.getInstance().isScreenDark) {
			// 人物功能
			Play.getInstance().stateChange(Play.STATE_PAUSE_MENU);
		} else if (GameMain.isKeyPressed(Data.KEY_RIGHT_SOFT)) {
			// 快捷方式
			Menu_Role.getInstance().initRightsoftMenu();
			Play.getInstance().stateChange(Play.STATE_RIGHTSOFT_MENU);
		} else {
			if (GameMain.isKeyPressed(Data.KEY_NUM0)) {
				// 任务列表
				Menu_Role.getInstance().setTask();
				Play.getInstance().stateChange(Play.STATE_PAUSE);
			}
			if (hero.buffState[1][0] <= 0) {
				GameMain.isKeyPressed(Data.KEY_STAR);
				switch (controlState) {
				case STATE_PLAYER:
					// Only one direction applies per frame, checked in the order up, down, left,
					// right; with no direction held, the hero stands.
					if (GameMain.isKeyHold(Data.KEY_UP)) {
						hero.setDirection(S_MySprite.D_UP);
						hero.setAction_keyHold(hero.getActionId(S_MySprite.ACTION_WALK));
						hero.walk();
					} else if (GameMain.isKeyHold(Data.KEY_DOWN)) {
						hero.setDirection(S_MySprite.D_DOWN);
						hero.setAction_keyHold(hero.getActionId(S_MySprite.ACTION_WALK));
						hero.walk();
					} else if (GameMain.isKeyHold(Data.KEY_LEFT)) {
						hero.setDirection(S_MySprite.D_LEFT);
						hero.setAction_keyHold(hero.getActionId(S_MySprite.ACTION_WALK));
						hero.walk();
					} else if (GameMain.isKeyHold(Data.KEY_RIGHT)) {
						hero.setDirection(S_MySprite.D_RIGHT);
						hero.setAction_keyHold(hero.getActionId(S_MySprite.ACTION_WALK));
						hero.walk();
					} else {
						hero.setAction_keyHold(hero.getActionId(S_MySprite.ACTION_STAY));
					}
					// Fire opens boxes or talks to NPCs when the hero is touching one, and attacks
					// otherwise. A locked box hands off to Play and returns at once. Shortcuts are
					// checked only while fire is not held.
					if (GameMain.isKeyHold(Data.KEY_FIRE)) {
						boolean isAttack = true;
						if (hero.checkSprite != null) {
							switch (hero.checkSprite.spriteType) {
							case S_MySprite.T_BOX:
								isAttack = false;
								if (!World.isBoxOpen[hero.checkSprite.spriteId]) {
									S_Box box = (S_Box) hero.checkSprite;
									if (box.isCharged) {
										Play.getInstance().setOpenChargedBox(box);
										return;
									} else {
										Item.getPrise(box.priseId, box);
										S_BulletManager.getInstance().addEffectBullet(
												box, 7);
										World.isBoxOpen[box.spriteId] = true;
									}
								}
								break;
							case S_MySprite.T_NPC:
								isAttack = false;
								Script.getInstance().checkDialog(hero.checkSprite.spriteType,
										hero.checkSprite.spriteId);
								break;
							}
						}
						if (isAttack) {
							stateChange(STATE_AI);
						} else {
							GameMain.isKeyPressed(Data.KEY_FIRE);
						}
					} else {
						keyShortcut();
					}
					break;
				// When the weapon AI finishes, control returns to the player and keyAction runs
				// again, so this frame's input is not lost.
				case STATE_AI:
					GameMain.getInstance().keyFireDelay();
					if (!ai.update()) {
						stateChange(STATE_PLAYER);
						this.keyAction();
					}
					break;
				// A finished scene script is freed before the recursive call. The fire interaction
				// below runs even while the script is active.
				case STATE_SCRIPT_AI:
					if (!scene_ai.update()) {
						stateChange(STATE_PLAYER);
						freeScriptAI();
						this.keyAction();
					}
					if (GameMain.isKeyHold(Data.KEY_FIRE)
							&& hero.checkSprite != null) {
						switch (hero.checkSprite.spriteType) {
						case S_MySprite.T_BOX:
							if (!World.isBoxOpen[hero.checkSprite.spriteId]) {
								S_Box box = (S_Box) hero.checkSprite;
								if (box.isCharged) {
									Play.getInstance().setOpenChargedBox(box);
								} else {
									Item.getPrise(box.priseId, box);
									S_BulletManager.getInstance().addEffectBullet(
											box, 7);
									World.isBoxOpen[box.spriteId] = true;
								}
							}
							break;
						case S_MySprite.T_NPC:
							Script.getInstance().checkDialog(hero.checkSprite.spriteType,
									hero.checkSprite.spriteId);
							break;
						}
					}
					break;
				// After the skill script ends, getInfo() recomputes the hero's stats before
				// control returns to the player.
				case STATE_SKILL:
					if (!skill_ai.update()) {
						stateChange(STATE_PLAYER);
						hero.getInfo();
						this.keyAction();
					}
					break;
				}
			}
		}
	}

	/**
	 * Money messages use code 5 with the amount; other items use code 4 with type, index and
	 * count.
	 */
	public void getItem_message(int itemType, int itemIndex, int itemNum) {
		switch (itemType) {
		case 6:
			Play.getInstance()
					.addMessage(new short[] { 5, (short) itemNum });
			break;
		default:
			Play.getInstance().addMessage(
					new short[] { 4, (short) itemType, (short) itemIndex,
							(short) itemNum });
			break;
		}
	}

	/**
	 * Entering STATE_AI restarts the weapon AI at state 0. Entering STATE_SKILL creates skill_ai
	 * only once and reuses it afterwards.
	 */
	public void stateChange(byte state) {
		HeroControl.controlState = state;
		switch (HeroControl.controlState) {
		case STATE_PLAYER:
			break;
		case STATE_AI:
			this.initAI();
			break;
		case STATE_SCRIPT_AI:
			break;
		case STATE_SKILL:
			if (this.skill_ai == null) {
				this.skill_ai = new AI_Script(HeroControl.hero, SKILL_AI_ID);
			}
			break;
		}
	}

	public void initAI() {
		this.ai.AI_stateChange((byte) 0);
	}

	/**
	 * Frees the old AI, loads the weapon effect table on first use, then builds the AI whose id is
	 * column 2 of the equipped weapon's effect row.
	 */
	public void loadAI() {
		if (ai != null) {
			ai.free();
			ai = null;
		}
		if (Item.WEAPON_EFFECT == null) {
			Item.loadWeaponEffect();
		}
		ai = new AI_Script(HeroControl.hero,
				Item.WEAPON_EFFECT[heroEquip[1][1]][2]);
	}

	/**
	 * Starts a new scene script at state 0 and then hands control to it.
	 */
	public void runSceneAI(int ai_id) {
		this.scene_ai = new AI_Script(HeroControl.hero, ai_id);
		this.scene_ai.AI_stateChange((byte) 0);
		stateChange(STATE_SCRIPT_AI);
	}

	/**
	 * Must be called only while scene_ai is non-null.
	 */
	public void freeScriptAI() {
		this.scene_ai.free();
		this.scene_ai = null;
	}
}

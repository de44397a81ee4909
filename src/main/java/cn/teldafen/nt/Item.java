package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Util;

/**
 * Item tables and item helpers.
 * <p>
 * ITEM_LIST[type][index] columns: 0 icon frame, 1 required level, 2 price unit, 3 background
 * frame, 4 kind (type 5: 0 medicine, 1 gem, 2 task item), 5 number of stat pairs, then (stat,
 * value) pairs from 6. An item instance (bag or equipment row) is {type, index, count, strengthen
 * level, hole count, gems...}.
 */
public final class Item {

	public static short[][][] ITEM_LIST;

	/** Glyph strings, [type][index]. */
	public static short[][][] ITEM_NAME;

	/** Glyph strings of task items, indexed by ITEM_LIST[5][index][6]. */
	public static short[][] ITEM_TASK;

	/** Per weapon index: {weapon cell id, effect cell id, attack AI id}. */
	public static byte[][] WEAPON_EFFECT;

	/** Per SMS equipment pack: rows of {type, index}. */
	public static short[][][] smsEquipList;

	/** Name colours by the number of stat pairs of an equipment item (0 or 1, 2, 3, 4 and more). */
	private static final int[] QUALITY_COLOR = { 0xFFFFFF, 0x00FF00, 0x0099FF, 0xCC66FF };

	private static final int PET_COLOR = 0xFFCC00;

	private Item() {
	}

	/**
	 * d/item.hy: ITEM_LIST, then ITEM_NAME.
	 */
	public static void loadItemInfo() {
		DataInputStream dis = new DataInputStream(Util.getInputStream(Data.DATAPATH + "item.hy"));
		try {
			ITEM_LIST = Tools.read(dis, ITEM_LIST);
			ITEM_NAME = Tools.read(dis, ITEM_NAME);
			dis.close();
		} catch (IOException e) {
		}
	}

	/**
	 * d/itask.hy: ITEM_TASK.
	 */
	public static void loadItemTask() {
		DataInputStream dis = new DataInputStream(Util.getInputStream(Data.DATAPATH + "itask.hy"));
		try {
			ITEM_TASK = Tools.read(dis, ITEM_TASK);
			dis.close();
		} catch (IOException e) {
		}
	}

	/**
	 * d/we.hy: WEAPON_EFFECT.
	 */
	public static void loadWeaponEffect() {
		DataInputStream dis = new DataInputStream(Util.getInputStream(Data.DATAPATH + "we.hy"));
		try {
			WEAPON_EFFECT = Tools.read(dis, WEAPON_EFFECT);
			dis.close();
		} catch (IOException e) {
		}
	}

	/**
	 * d/smse.hy: smsEquipList.
	 */
	public static void loadSmsEquipList() {
		DataInputStream dis = new DataInputStream(Util.getInputStream(Data.DATAPATH + "smse.hy"));
		try {
			smsEquipList = Tools.read(dis, smsEquipList);
			dis.close();
		} catch (IOException e) {
		}
	}

	/**
	 * A new item row {type, index, num, 0, 0}: not strengthened, no holes. Every call returns a
	 * fresh array, since the bag matches rows by identity.
	 */
	public static short[] getNewItemInfo(int type, int index, int num) {
		return new short[] { (short) type, (short) index, (short) num, 0, 0 };
	}

	/**
	 * Gives the hero every {type, index, num} row of World.priseList[priseId] and shows a message
	 * for each. A negative or unknown id gives nothing.
	 */
	public static void getPrise(int priseId, S_MySprite sprite) {
		if (priseId < 0 || priseId >= World.priseList.length) {
			return;
		}
		short[][] prise = World.priseList[priseId];
		for (int i = 0; i < prise.length; i++) {
			HeroControl.getInstance().addItem(getNewItemInfo(prise[i][0], prise[i][1], prise[i][2]));
			HeroControl.getInstance().getItem_message(prise[i][0], prise[i][1], prise[i][2]);
		}
	}

	/**
	 * Name colour. Equipment (types 1 to 4) is coloured by its number of stat pairs; pets (type 9,
	 * index = pet id) share one colour; everything else is white.
	 */
	public static int getItemColor(int type, int index) {
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
			int pairs = ITEM_LIST[type][index][5];
			return QUALITY_COLOR[pairs < 1 ? 0 : pairs > 4 ? 3 : pairs - 1];
		case 9:
			return PET_COLOR;
		}
		return Data.COLOR_WHITE;
	}

	/**
	 * Value of one stat pair at strengthen level lv: +30% of the base per level, so lv 0 gives
	 * value unchanged.
	 */
	public static int getItemIncrease(int statIndex, int value, int lv) {
		return value + value * lv * 3 / 10;
	}

	/**
	 * Money to strengthen to level toLevel: 10 price units per level.
	 */
	public static int getItemStrengthenCost(int type, int index, int toLevel) {
		return ITEM_LIST[type][index][2] * 10 * toLevel;
	}

	/**
	 * Money for the toHoles-th hole: 20 price units per hole.
	 */
	public static int getItemCreateHoleCost(int type, int index, int toHoles) {
		return ITEM_LIST[type][index][2] * 20 * toHoles;
	}
}

/*
 * Runs the paid-item shop: keySmsShop and drawSmsShop move through the numbered menuState values,
 * and menuStateChange(1) starts a purchase through pay. After a successful payment, send_done or
 * send_done_freewap grants the item, marks it in smsRms and saves. The item constants index
 * smsRms, smsName, SMS_ITEM_INTRO, smsWin, ITEM_PRICE and SMS_NEWFREEWAP_CODE in parallel. Shop
 * state lives in static fields shared through the single instance from getInstance. config must
 * run before a purchase, because pay and sendNow read the values it loads.
 */
package cn.teldafen.nt;

import android.content.Intent;

import com.PayCanvasActivity;
import com.PayInfo;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Util;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class Sms {
	/**
	 * Read from config.hy by config and passed to PayInfo in pay.
	 */
	public static String SP_ID;
	public static final String phoneID = "39";
	private static Sms sms = null;
	/**
	 * Purchase flags, one per item constant. A negative value means bought: checkSms shows the
	 * already-bought screen, and isPaySmsScene and isPaySkill test for it. One-time items are set
	 * to -100. Money, relive and level-up are set to 0, so they can be bought again.
	 */
	public static byte[] smsRms = new byte[11];
	/**
	 * Item ids, used as indexes into every per-item array here and into smsRms; smsEquip through
	 * smsWeapon_4 are also offset by smsEquip into Item.smsEquipList.
	 */
	public static final byte
	smsScene=0,
	smsExpx2=1,
	smsMoney = 2,
	smsRelive = 3,
	smsLvUp10 = 4,
	smsEquip = 5,
	smsWeapon_1 = 6,
	smsWeapon_2 = 7,
	smsWeapon_3 = 8,
	smsWeapon_4 = 9,
	smsSkill = 10;
	public static final byte[] smsArrayShop = {smsMoney, smsExpx2, smsLvUp10, smsEquip, smsSkill};
	public static final byte[] smsArrayMoney = {smsMoney};
	/**
	 * Zero-filled, so its single entry is smsScene.
	 */
	public static final byte[] smsArrayScene = new byte[1];
	public static final byte[] smsArrayRelive = {smsRelive};
private static char[] smsPay;
	
	public static String url_wap;
	public static String url_wap2;
	private static String smscProp;
	public static String[] smsItemStr;
	public static int sohuSmsIndex = 0;
	/**
	 * menuState selects the key handling and the drawing. menuLength is the entry count of
	 * smsArray. type 0 is the shop list; any other type buys one item straight away and then
	 * leaves.
	 */
	public byte menuState, menuLength, type;//type是区别积分商店或其他购买处
	private boolean forHolo = false;
	private static byte[] smsArray;
	public boolean smsReturnGameByRightSoftKey = false;

	private Sms() {};
	public static Sms getInstance(){
		if (sms == null) {
			sms = new Sms();
		}
		return sms;
	};
	
	public static boolean smsCode(){
		boolean isSmsCode = false;
		MessageConnection conn = null;
		try {
			conn.send(null);
			isSmsCode = true;
		} catch (Exception e) {
		}
		return isSmsCode;
	}
	
	/***
	 * 发送短信
	 * @param number 端口号
	 * @param content 发送指令
	 * @return 是否发送成功 1表示成功，0表示失败
	 */
	public synchronized int send(String number, String content) {
		// Cleared first so sendNow can tell whether this call reached the send step.
		forHolo = false;
		String address = "sms://" + number;
		MessageConnection messageconnection = null;
		int i = 0;

		try {
                        messageconnection = (MessageConnection)Connector.open(address);
                        TextMessage textmessage = (TextMessage)messageconnection.newMessage("text");
                        textmessage.setAddress(address);
                        textmessage.setPayloadText(content);
                        messageconnection.send(textmessage);
                        // Set before close, so forHolo can be true even when close throws and the
                        // method returns 0.
                        forHolo = true;
                        messageconnection.close();
                        i = 1;
                } catch (Exception ioe) {}
		return i;
	}
	//游戏中列表文字
	private static final String smsName[] = {
		"开启剧情",
		"双倍经验",
		"金钱礼包",
		"复活送等级",
		"连升五级",
		"七杀套装",
		"武器1",
		"武器2",
		"武器3",
		"武器4",
		"怒气无限"};
	//短信id
	private static final String smsId[] = {
		"010",
		"020",
		"030",
		"040",
		"050",
		"060",
		"070",
		"080",
		"100",
		"110",
		"090"};
	//短信指令说明
  private static final String SMS_ITEM_INTRO[] = {
	  "&开启所有剧情,无论您选择了江山或者美人,&男人就该坚持自己所选择的路,一往无前的走下去.", 
	  "&双倍的升级速度,双倍的斩杀快感.&另附赠一万银两.", 
				"&一代大侠怎能囊中羞涩?立即获得三万银两,&另赠送一万银两,总共四万银两.",
	  "&原地满状态复活,同时永久提高三级,&谁敢再与我战三百回合?", 
	  "&瞬间提高五级,闪电的升级速度.&另附赠一万银两",  
	  "&那庭天命属七杀,装备七杀套装(七杀,逆天,湮灭,魄杀)四件,&应合天意,成为真正的命中煞星.",
	  "", "", "", "",
	  "怒气值无限,享受超震撼的杀戮体验"};

  private static final String smsWin[] = {
		  "开启剧情",
		  "获取双倍经验",
		  "获取金钱礼包",
		  "复活送等级",
		  "获取连升五级",
		  "获取七杀套装",
		  "武器1",
		  "武器2",
		  "武器3",
		  "武器4",
		  "获取怒气值无限"};
	private static final String smsBuyed[] = {
		"该服务已开启",
		"无需重复购买"};
	
	private static String[] result = null;
	private static String mString = null, uString = null, sString = null, fString = null;
	private static String smsInfo[], smsNo, smsText, huayiSmsCode;
	private static int smsPrice = 2;
	private static boolean otherSmsNo = false;
	/**
	 * Example: a price of 4 with smsPrice 2 gives "需发送2条扣费短信". smsPrice must be nonzero because it
	 * divides the price.
	 */
	private static void setSmsInfo(){
		smsInfo = new String[]{
			"只需信息费" + ITEM_PRICE[smsArray[smsIndex]] + "元",
			"需发送" + ITEM_PRICE[smsArray[smsIndex]]/smsPrice + "条扣费短信",		
			smsPrice + "元/条(不含通信费)"};
	}
	private static void checkSmsCode(byte sms){
			setSmsInfo();
	}
	/**
	 * Fields are read in a fixed order that must match config.hy. An IOException stops reading and
	 * leaves the remaining fields at their previous values. The three SMS strings are present only
	 * when the otherSmsNo flag is true.
	 */
	public static void config() {
		DataInputStream is = new DataInputStream(Util.getInputStream("config.hy"));
		try {
			SP_ID = is.readUTF();
			huayiSmsCode = is.readUTF();
			url_wap2 = is.readUTF();
			url_wap = is.readUTF();
			logo_color = is.readInt();
			if(is.readBoolean()){
				Logo.setLogoState(0);
			}else{
				Logo.setLogoState(1);
			}
			smsPrice = is.readByte();
			otherSmsNo = is.readBoolean();
			if(otherSmsNo){
				smsNo = is.readUTF();
				smsText = is.readUTF();
				smsPay = is.readUTF().toCharArray();
			}
			is.close();
		} catch (IOException e) {
		}
	}
	public static int logo_color = 0xFFFFFF;
	/**
	 * Price per item id; only indexes 0 to 10 are used by the item constants.
	 */
	public static final byte[] ITEM_PRICE = {
			4,
			2,
			2,
			2,
			2,
			4,
			2,
			2,
			2,
			2,
			2,
			2,
			2,
			2,
			2,
			2,
	};
	private static byte smsIndex;

	public void setSmsShop_shop() {
		setSmsShop(smsArrayShop, 0);
	}
	/**
	 * Equipment items that are already bought (negative flag) go to getSmsEquip again, offset by
	 * smsEquip: smsWeapon_2 (7) uses equip list 2. Any item not yet bought goes to payment (state
	 * 1). Other bought items show state 2.
	 */
	private void checkSms() {
		switch (smsArray[smsIndex]) {
		case smsEquip:
		case smsWeapon_1:
		case smsWeapon_2:
		case smsWeapon_3:
		case smsWeapon_4:
			if (smsRms[smsArray[smsIndex]]>=0) {
				menuStateChange(1);
				return;
			}
			getSmsEquip(smsArray[smsIndex]-5);
			return;
		}
		if (smsRms[smsArray[smsIndex]]>=0) {
			menuStateChange(1);
			return;
		}
		//已购买过
		menuStateChange(2);
	}
	/**
	 * Type 0 opens the list. Any other type acts at once on the array's first entry, so
	 * setSmsShop(smsArrayRelive, 1) goes straight to checkSms for smsRelive.
	 */
	public void setSmsShop(byte array[], int type) {
		this.type = (byte) type;
		smsIndex = 0;
		smsArray = array;
		menuLength = (byte) smsArray.length;
		isDraw = true;
		switch (type) {
		case 0:
			menuStateChange(0);
			break;
		default:
			checkSms();
			break;
		}
		
	}
	public int getCurSmsInfo() {
		return smsArray[smsIndex];
	}
	boolean isDraw = true;
	/**
	 * Returns false when the caller should leave the shop. A pending smsReturnGameByRightSoftKey
	 * from send_done exits on the next call.
	 */
	public boolean keySmsShop() {
		isDraw = true;
		if (smsReturnGameByRightSoftKey) {
			smsReturnGameByRightSoftKey = false;
			Menu_Role.isDraw = true;
			return false;
		}
		switch (menuState) {
		case 0://商店列表
			if(Play.isDrawDialog){
				if(GameMain.isKeyPressed(12304)){
					Play.isDrawDialog = false;
					break;
				}
			}else{
				if(GameMain.isKeyPressed(8)){
					smsIndex--;
					smsIndex = smsIndex < 0 ? (byte) (menuLength - 1) : smsIndex;
				}else if(GameMain.isKeyPressed(4)){
					smsIndex++;
					smsIndex = smsIndex >= menuLength ? 0 : smsIndex;
				}else if(GameMain.isKeyPressed(4112)){
					checkSms();
				}else if(GameMain.isKeyPressed(8192)){
					return false;
				}
			}
			break;
		case 2://已购买提示
			if (GameMain.isKeyPressed(12304)) {
				if(type == 0)
					menuStateChange(0);
				else{
					menuState = 0;
					return false;
				}
			}
			break;
		case 3://购买成功
			if (GameMain.isKeyPressed(12304)) {
				Sound.setSound(Sound.nCurrentSoundIndex);
				if(type == 0)
					menuStateChange(0);
				else{
					menuState = 0;
					return false;
				}
			}
			break;
		case 4://发送失败,是否重新发送
			if (GameMain.isKeyPressed(4096)) {
				menuStateChange(1);
			} else if (GameMain.isKeyPressed(8192)) {
				Sound.setSound(Sound.nCurrentSoundIndex);
				if(type == 0)
					menuStateChange(0);
				else{
					menuState = 0;
					return false;
				}
			}
			break;
		case 7://是否立即装备
			if (GameMain.isKeyPressed(4112)) {
				byte smsEquipIndex = (byte) (smsArray[smsIndex] - smsEquip);
				for (byte i = 0; i < Item.smsEquipList[smsEquipIndex].length; i++) {
					HeroControl.getInstance().takeOnEquip(Item.getNewItemInfo(Item.smsEquipList[smsEquipIndex][i][0], Item.smsEquipList[smsEquipIndex][i][1], 1));
				}
				Dialog.getInstance().setDialog("装备成功".toCharArray(), "请及时存档".toCharArray());
				menuStateChange(8);
			} else if (GameMain.isKeyPressed(8192)) {
				for (byte i = 0; i < Item.smsEquipList[smsArray[smsIndex] - smsEquip].length; i++) {
				HeroControl.getInstance().addItem(Item.getNewItemInfo(Item.smsEquipList[smsArray[smsIndex] - smsEquip][i][0], Item.smsEquipList[smsArray[smsIndex] - smsEquip][i][1], 1));

				}
				Dialog.getInstance().setDialog("物品已保存至背包".toCharArray(), "请及时存档".toCharArray());
				menuStateChange(8);
			}
			break;
		case 8://确定返回
			if(GameMain.isKeyPressed(12304)){
				Play.isDrawDialog = false;
				if(type == 0)
					menuStateChange(0);
				else{
					menuState = 0;
					return false;
				}
			}
			break;
		}
		return true;
	}
	/**
	 * Loads the equipment list on first use. Equipping is offered only if every piece's level
	 * requirement is at most the hero level. Otherwise all pieces go into the bag and state 8
	 * shows a dialog.
	 */
	private void getSmsEquip(int smsEquipIndex_J) {
		if (Item.smsEquipList == null) {
			Item.loadSmsEquipList();
		}
		boolean isFit = true;
		byte i;
		for (i = 0; i < Item.smsEquipList[smsEquipIndex_J].length; i++) {
			// The third index 1 of the ITEM_LIST entry is compared against HeroControl.lv as the
			// piece's required level.
			if (Item.ITEM_LIST[Item.smsEquipList[smsEquipIndex_J][i][0]][Item.smsEquipList[smsEquipIndex_J][i][1]][1] > HeroControl.lv) {
				isFit = false;
				break;
			}
		}
		if (!isFit) {
			for (i = 0; i < Item.smsEquipList[smsEquipIndex_J].length; i++) {
				HeroControl.getInstance().addItem(Item.getNewItemInfo(Item.smsEquipList[smsEquipIndex_J][i][0], Item.smsEquipList[smsEquipIndex_J][i][1], 1));
			}
			Dialog.getInstance().setDialog("等级不足无法装备".toCharArray(), "物品已保存至背包".toCharArray());
			menuStateChange(8);
			return;
		}
		menuStateChange(7);
	}
	/**
	 * Side effects run before menuState is stored, so pay is launched while the previous state is
	 * still set. States 1 and -1 behave the same.
	 */
	public void menuStateChange(int newState) {
		switch(newState){
		case 0:
			Play.freshBg();
			break;
		case 1:
		case -1:
			pay(smsArray[smsIndex], smsName[smsArray[smsIndex]], SMS_ITEM_INTRO[smsArray[smsIndex]], ITEM_PRICE[smsArray[smsIndex]], SMS_NEWFREEWAP_CODE[smsArray[smsIndex]]);
			break;
		case 8:
			Play.freshBg();
			break;
		}
		menuState = (byte) newState;
	}

	/**
	 * Only state 0 is redrawn under the isDraw guard. The other states repaint the full 640x360
	 * area on every call. States 1 and 6 draw nothing.
	 */
	public void drawSmsShop(Graphics graphics) {
		switch (menuState) {
		case 8:
			//商店内确认后重绘商品列表
			if (type != 0) {
				break;
			}
		case 0:
			if(isDraw){
				isDraw = false;
				Menu_Role.getInstance().drawSmsMenu(graphics, menuLength, smsIndex);
				for (byte i = 0; i < menuLength; i++) {
					// Rows are spread over 175 pixels: with the five items of smsArrayShop they
					// sit 35 pixels apart, starting at 111 minus half the font height.
					Draw.drawString(graphics, smsName[smsArray[i]], 320, 111 - Data.FONT_SIZE_H_MID + (i*175/menuLength), 17, 0xFFFFFF);
				}
			}
			break;
		case 2:
			Draw.fillRect(graphics, 0x4E3E2E, 0,0, 640, 360);
			for (byte i = 0; i < smsBuyed.length; i++) {
				Draw.drawString(graphics, smsBuyed[i], 320, i * 25 + (180 - Data.FONT_SIZE_H_MID), 65, 0xFADA89);
			}
			Draw.drawString(graphics, "返回", 2, 354 - Data.FONT_SIZE_H, 20, 0x00FF00);
			break;
		case 3:
			Draw.fillRect(graphics, 0x4E3E2E, 0,0, 640, 360);
			Draw.drawString(graphics, smsWin[smsArray[smsIndex]] + "成功!", 320, 172 - Data.FONT_SIZE_H_MID, 17, 0xFADA89);
			Draw.drawString(graphics, "请注意存盘", 320, 197 - Data.FONT_SIZE_H_MID, 17, 0xFF0000);
			Draw.drawString(graphics, "返回", 2, 354 - Data.FONT_SIZE_H, 20, 0x00FF00);
			break;
		case 4:
			Draw.fillRect(graphics, 0x4E3E2E, 0,0, 640, 360);
			Draw.drawString(graphics, "发送失败", 320, 172 - Data.FONT_SIZE_H_MID, 17, 0xFADA89);
			Draw.drawString(graphics, "是否重新发送？", 320, 197 - Data.FONT_SIZE_H_MID, 17, 0xFF0000);
			Draw.drawYorN(graphics);
			break;
		case 5:
			Draw.fillRect(graphics, 0x4E3E2E, 0,0, 640, 360);
			Draw.drawString(graphics, "发送中", 320, 172 - Data.FONT_SIZE_H_MID, 17, 0xFADA89);
			break;
		case 7:
			Draw.fillRect(graphics, 0x4E3E2E, 0,0, 640, 360);
			Draw.drawString(graphics, smsWin[smsArray[smsIndex]] + "成功", 320, 172  - Data.FONT_SIZE_H_MID-Data.FONT_SIZE_H, 17, 0xFADA89);
			Draw.drawString(graphics, "是否立即装备?", 320, 172 - Data.FONT_SIZE_H_MID, 17, 0xFADA89);
			Draw.drawYorN(graphics);
			break;
		}
	}
	/**
	 * Succeeds only when send returns 1 and forHolo is set; otherwise it shows the resend prompt
	 * (state 4), where confirming goes back to pay rather than to this method.
	 */
	public void sendNow() {
		isSendMessage = true;
		if (send(smsNo, smsText) == 1 && forHolo) {
			send_done();
		} else {
			menuStateChange(4);
		}
		isSendMessage = false;
		Sound.setSound(Sound.nCurrentSoundIndex);
	}
	public static boolean isPaySmsScene(){
		return smsRms[0] < 0;
	}
	public static boolean isPaySkill(){
		return smsRms[smsSkill] < 0;
	}
	
	/**
	 * After a successful send, grants the selected item.
	 */
	void send_done() {
		switch (smsArray[smsIndex]) {
		case smsScene:
			smsRms[smsArray[smsIndex]] = -100;
			break;
		case smsExpx2:
			HeroControl.getInstance().addMoney(10000);
			smsRms[smsArray[smsIndex]] = -100;
			break;
		case smsMoney:
			smsRms[smsArray[smsIndex]] = 0;
			HeroControl.getInstance().addMoney(40000);
			break;
		case smsRelive:
			smsRms[smsArray[smsIndex]] = 0;
			HeroControl.lvUp(3);
			// Only pet slots whose first field is not -1 get 5 added to their second field.
			for (byte k = 0; k < HeroControl.petInfo.length; k++) {
				if (HeroControl.petInfo[k][0] != -1) {
					HeroControl.petInfo[k][1] += 5;
				}
			}
			HeroControl.hero.setBuff(0, 0, 250);
			break;
		case smsLvUp10:
			smsRms[smsArray[smsIndex]] = 0;
			HeroControl.lvUp(5);
			HeroControl.getInstance().addMoney(10000);
			break;
		case smsEquip:
		case smsWeapon_1:
		case smsWeapon_2:
		case smsWeapon_3:
		case smsWeapon_4:
			smsRms[smsArray[smsIndex]] = -100;
			// Equipment leaves through getSmsEquip, which sets state 7 or 8. It saves only the SMS
			// flags and skips the slot save and the state change below.
			getSmsEquip(smsArray[smsIndex] - smsEquip);
			World.getInstance().saveRMS_sms();
			return;
		case smsSkill:
			smsRms[smsArray[smsIndex]] = -100;
			HeroControl.addSp(200);
			HeroControl.getInstance().addMoney(10000);
			break;
		}
		// Saves to slot "s21" or "s22" according to World.curRmsIndex.
		World.getInstance().saveRMS(World.curRmsIndex == 0 ? "s21" : "s22");
		// Back in the shop list the list is shown again. Otherwise, including the scene unlock,
		// the next keySmsShop call exits.
		if(type == 0 && smsArray[smsIndex] != smsScene)
			menuStateChange(0);
		else
			smsReturnGameByRightSoftKey = true;
		World.getInstance().saveRMS_sms();
	}
	
	public static boolean isSendMessage = false;

	/** 应用参数 */
	public static String saveSms_freewap = "splfwr";

	/** 游戏内的计费点的道具唯一ID */
	public static final String[] SMS_NEWFREEWAP_CODE = {
		"02",
		"05",/**双倍经验*/
		"06",/**金钱礼包*/
		"07",/**复活*/
		"08",
		"09",/**七杀套装*/
		"",
		"",
		"",
		"",
		"10",
	""};
	
	/**
	 * 具体付费Item
	 * @param ItemID 道具ID
	 * @param ItemName 道具名称
	 * @param ItemDes 道具描述
	 * @param price 道具金额
	 * @param smsID 道具SID
	 */
	public void pay(int ItemID, String ItemName, String ItemDes, int price,
			String smsID) {
		// Set here and left set. The PayInfo screen size and the two colours match drawSmsShop's
		// 640x360 screen and its 0xFADA89 and 0x4E3E2E colours. '&' is the line break used in
		// SMS_ITEM_INTRO.
		isSendMessage = true;
			GameMain.getInstance().payInfo = new PayInfo(Midlet.s_midlet, "49", SP_ID, "01",
					saveSms_freewap, 640, 360, false, false,
					false, ItemID, ItemName, ItemDes, price, 0xFADA89,
					0x4E3E2E, '&', smsID, phoneID, false, "");

		Intent intent = new Intent(Midlet.s_midlet.getApplicationContext(), PayCanvasActivity.class);
		// The result comes back through the activity result for request code 0.
		Midlet.s_midlet.startActivityForResult(intent, 0);
	}
	/**
	 * Grants the same rewards as send_done, but non-equipment items end on the success screen
	 * (state 3) in every case.
	 */
	void send_done_freewap() {
		switch (smsArray[smsIndex]) {
		case smsScene:
			smsRms[smsArray[smsIndex]] = -100;
			break;
		case smsExpx2:
			HeroControl.getInstance().addMoney(10000);
			smsRms[smsArray[smsIndex]] = -100;
			break;
		case smsMoney:
			smsRms[smsArray[smsIndex]] = 0;
			HeroControl.getInstance().addMoney(40000);
			break;
		case smsRelive:
			smsRms[smsArray[smsIndex]] = 0;
			HeroControl.lvUp(3);
			for (byte k = 0; k < HeroControl.petInfo.length; k++) {
				if (HeroControl.petInfo[k][0] != -1) {
					HeroControl.petInfo[k][1] += 5;
				}
			}
			HeroControl.hero.setBuff(0, 0, 250);
			break;
		case smsLvUp10:
			smsRms[smsArray[smsIndex]] = 0;
			HeroControl.lvUp(5);
			HeroControl.getInstance().addMoney(10000);
			break;
		case smsEquip:
		case smsWeapon_1:
		case smsWeapon_2:
		case smsWeapon_3:
		case smsWeapon_4:
			smsRms[smsArray[smsIndex]] = -100;
			getSmsEquip(smsArray[smsIndex] - smsEquip);
			World.getInstance().saveRMS_sms();
			return;
		case smsSkill:
			smsRms[smsArray[smsIndex]] = -100;
			HeroControl.addSp(200);
			HeroControl.getInstance().addMoney(10000);
			break;
		}
		World.getInstance().saveRMS(World.curRmsIndex == 0 ? "s21" : "s22");
		menuStateChange(3);
		World.getInstance().saveRMS_sms();
	}
}
